package com.welrivex.preangluktungs;

/**
 * Load callback that passes loaded track data for the captured item to the outer player.
 */
final class Audioplayer_1577197059_88c6175c08$16
		implements TrackDataLoader.LoadCallback
{

	final AudioItem item;

	final Audioplayer_1577197059_88c6175c08 outer;

	Audioplayer_1577197059_88c6175c08$16(Audioplayer_1577197059_88c6175c08 outer,
                                                final AudioItem item)
	{
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(TrackData trackData)
	{
		Audioplayer_1577197059_88c6175c08.handleTrackData(outer,item,trackData);
	}

	@Override
	public final void onError(String msg,int severity)
	{
		// Only these two severities record the message; any other error is ignored.
		if (severity == -3 || severity == -1)
		{
			outer.errorMessage = msg;
		}
	}
}
