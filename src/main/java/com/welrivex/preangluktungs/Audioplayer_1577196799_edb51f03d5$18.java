package com.welrivex.preangluktungs;

final class Audioplayer_1577196799_edb51f03d5$18 implements Runnable{
    final Audioplayer_1577196799_edb51f03d5 outer;
    
    final AudioItem item;
    
    Audioplayer_1577196799_edb51f03d5$18(
            Audioplayer_1577196799_edb51f03d5 act, AudioItem audioitem) {
        outer = act;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1577196799_edb51f03d5.access$5300(outer);
        Audioplayer_1577196799_edb51f03d5.access$5500(outer);
        // Fills the same fields as the track-info callback, but with artist, album, year and
        // comment cleared. Only the title and URL come from the item.
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1577196799_edb51f03d5.access$5100(outer);
        outer.trackInfoShown = true;
        outer.showDialog(2);
    }
}
