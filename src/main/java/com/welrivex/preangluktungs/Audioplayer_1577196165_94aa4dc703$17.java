package com.welrivex.preangluktungs;

/**
 * Fills the activity's info fields from the item and the lookup result, then shows dialog 2 in
 * place of dialog 3.
 */
final class Audioplayer_1577196165_94aa4dc703$17 implements TrackInfoCallback
{
	
	final Audioplayer_1577196165_94aa4dc703 activity;
	final AudioItem audioItem;
	
	Audioplayer_1577196165_94aa4dc703$17(Audioplayer_1577196165_94aa4dc703 activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.activity.removeDialog(3);
		this.activity.stopTrackInfoLookup();
		this.activity.infoLocation = this.audioItem.location;
		// A null result blanks title, artist and album so the previous track's values are not
		// shown. The comment is always blank.
		if (trackInfo != null)
		{
			this.activity.infoTitle = trackInfo.title;
			this.activity.infoArtist = trackInfo.artist;
			this.activity.infoAlbum = trackInfo.album;
		}
		else
		{
			this.activity.infoTitle = "";
			this.activity.infoArtist = "";
			this.activity.infoAlbum = "";
		}
		this.activity.infoComment = "";
		this.activity.infoDescription = this.audioItem.description;
		this.activity.updateTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.refreshPlayerState();
		this.activity.showDialog(2);
	}

}
