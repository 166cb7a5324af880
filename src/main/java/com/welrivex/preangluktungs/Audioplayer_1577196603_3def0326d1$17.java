package com.welrivex.preangluktungs;

final class Audioplayer_1577196603_3def0326d1$17 implements TrackInfoCallback
{
	final Audioplayer_1577196603_3def0326d1 owner;
	final AudioItem item;

	Audioplayer_1577196603_3def0326d1$17(Audioplayer_1577196603_3def0326d1 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Dialog 3 is removed before dialog 2 is shown.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		owner.removeDialog(3);
		Audioplayer_1577196603_3def0326d1.clearTrackInfo(owner);
		owner.trackTitle = item.title;
		// A null trackInfo blanks artist, album and year. The comment is always cleared, and the
		// title and url always come from the item.
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
		}
		else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackComment = "";
		owner.trackUrl = item.url;

		Audioplayer_1577196603_3def0326d1.refreshTrackView(owner);
		owner.showTrackInfo = true;
		Audioplayer_1577196603_3def0326d1.resetPlaybackView(owner);
		owner.showDialog(2);
	}
}
