package com.welrivex.preangluktungs;

final class Audioplayer_1577196603_3def0326d1$18 implements Runnable
{
	final Audioplayer_1577196603_3def0326d1 owner;
	final AudioItem item;

	Audioplayer_1577196603_3def0326d1$18(Audioplayer_1577196603_3def0326d1 owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	/**
	 * Shows dialog 2 with only the item's title and url, leaving the other track fields empty.
	 */
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audioplayer_1577196603_3def0326d1.clearTrackInfo(owner);
		// Here the view is reset before the fields are filled, the reverse of the callback in $17.
		Audioplayer_1577196603_3def0326d1.resetPlaybackView(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackComment = "";
		owner.trackUrl = item.url;
		Audioplayer_1577196603_3def0326d1.refreshTrackView(owner);
		owner.showTrackInfo = true;
		owner.showDialog(2);
	}
}
