package com.welrivex.preangluktungs;

/**
 * Load callback for one AudioItem. Loaded track data is passed to the outer activity together with
 * that item.
 */
final class Audioplayer_1577197222_c9bdf8290e$16
    implements Downloader.LoadCallback
{

    Audioplayer_1577197222_c9bdf8290e$16(Audioplayer_1577197222_c9bdf8290e audioplayer_1577197222_c9bdf8290e, AudioItem audioitem)
    {
        super();
        outer = audioplayer_1577197222_c9bdf8290e;
        item = audioitem;
    }

    @Override
    public final void onLoaded(TrackData trackdata)
    {
        Audioplayer_1577197222_c9bdf8290e.access$3300(outer, item, trackdata);
    }

    // Only the messages for codes -3 and -1 are kept
    @Override
    public final void onMessage(String s, int i)
    {
        if(i == -3 || i == -1)
            outer.lastMessage = s;
    }

    final AudioItem item;
    final Audioplayer_1577197222_c9bdf8290e outer;
}
