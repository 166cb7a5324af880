package com.welrivex.preangluktungs;

/**
 * Fallback with no track info: the same steps as the info callback, but with every text field
 * blank.
 */
final class Audioplayer_1577197059_88c6175c08$18
		implements Runnable
{

	final AudioItem item;

	final Audioplayer_1577197059_88c6175c08 outer;

	Audioplayer_1577197059_88c6175c08$18(Audioplayer_1577197059_88c6175c08 outer,
                                                final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Audioplayer_1577197059_88c6175c08.resetTrackState(outer);
		// Progress is hidden before the fields are set here; the info callback hides it last.
		Audioplayer_1577197059_88c6175c08.hideProgress(outer);
		outer.trackUrl = item.url;
		outer.artist = "";
		outer.album = "";
		outer.genre = "";
		outer.comment = "";
		outer.artworkUrl = item.artworkUrl;
		Audioplayer_1577197059_88c6175c08.refreshTrackDetails(outer);
		outer.infoLoaded = true;
		outer.showDialog(2);
	}
}
