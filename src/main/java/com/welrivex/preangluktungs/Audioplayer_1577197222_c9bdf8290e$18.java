package com.welrivex.preangluktungs;

final class Audioplayer_1577197222_c9bdf8290e$18
    implements Runnable
{

    Audioplayer_1577197222_c9bdf8290e$18(Audioplayer_1577197222_c9bdf8290e audioplayer_1577197222_c9bdf8290e, AudioItem audioitem)
    {
        super();
        outer = audioplayer_1577197222_c9bdf8290e;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1577197222_c9bdf8290e.access$5300(outer);
        // Called here before the fields are set and before showingTrackInfo becomes true.
        Audioplayer_1577197222_c9bdf8290e.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1577197222_c9bdf8290e.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1577197222_c9bdf8290e outer;
}
