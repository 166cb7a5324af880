package com.welrivex.preangluktungs;

/**
 * Fills the track fields from looked-up info, then shows dialog 2 in place of dialog 3.
 */
final class Audioplayer_1577197059_88c6175c08$17
		implements TrackInfoCallback
{

	final AudioItem item;

	final Audioplayer_1577197059_88c6175c08 outer;

	Audioplayer_1577197059_88c6175c08$17(Audioplayer_1577197059_88c6175c08 outer,
                                                final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		outer.removeDialog(3);
		// The reset must come before the assignments below, or it would clear them.
		Audioplayer_1577197059_88c6175c08.resetTrackState(outer);
		outer.trackUrl = item.url;
		// Missing info leaves the fields as empty strings, never null.
		if (trackInfo != null)
		{
			outer.artist = trackInfo.artist;
			outer.album = trackInfo.album;
			outer.genre = trackInfo.genre;
		}
		else
		{
			outer.artist = "";
			outer.album = "";
			outer.genre = "";
		}
		outer.comment = "";
		outer.artworkUrl = item.artworkUrl;
		Audioplayer_1577197059_88c6175c08.refreshTrackDetails(outer);
		// Set after refreshTrackDetails, once the fields are filled.
		outer.infoLoaded = true;
		Audioplayer_1577197059_88c6175c08.hideProgress(outer);
		outer.showDialog(2);
	}
}
