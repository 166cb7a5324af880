package com.welrivex.preangluktungs;

/**
 * Shows dialog 2 with only the item's location and description. Every looked-up field is left
 * blank.
 */
final class Audioplayer_1577196165_94aa4dc703$18 implements Runnable
{
	
	final Audioplayer_1577196165_94aa4dc703 activity;
	final AudioItem audioItem;
	
	Audioplayer_1577196165_94aa4dc703$18(Audioplayer_1577196165_94aa4dc703 activity, AudioItem audioItem)
	{
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		this.activity.stopTrackInfoLookup();
		this.activity.refreshPlayerState();
		this.activity.infoLocation = this.audioItem.location;
		this.activity.infoTitle = "";
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.audioItem.description;
		this.activity.updateTrackInfo();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}

}
