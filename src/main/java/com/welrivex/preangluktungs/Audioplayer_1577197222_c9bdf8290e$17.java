package com.welrivex.preangluktungs;

final class Audioplayer_1577197222_c9bdf8290e$17
    implements TrackInfoCallback
{

    Audioplayer_1577197222_c9bdf8290e$17(Audioplayer_1577197222_c9bdf8290e audioplayer_1577197222_c9bdf8290e, AudioItem audioitem)
    {
        super();
        outer = audioplayer_1577197222_c9bdf8290e;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown. Missing track info leaves artist, album
        // and genre as empty strings.
        outer.removeDialog(3);
        Audioplayer_1577197222_c9bdf8290e.access$5300(outer);
        outer.infoTitle = item.title;
        if(trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // Comment is always cleared, since TrackInfo does not supply one.
        outer.infoComment = "";
        outer.infoPath = item.path;
        Audioplayer_1577197222_c9bdf8290e.access$5100(outer);
        outer.showingTrackInfo = true;
        // Runs after showingTrackInfo is set, unlike the fallback Runnable, which calls it before
        // filling the fields.
        Audioplayer_1577197222_c9bdf8290e.access$5500(outer);
        outer.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1577197222_c9bdf8290e outer;
}
