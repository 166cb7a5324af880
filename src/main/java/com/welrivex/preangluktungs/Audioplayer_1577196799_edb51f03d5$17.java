package com.welrivex.preangluktungs;

final class Audioplayer_1577196799_edb51f03d5$17 implements TrackInfoCallback{
    final Audioplayer_1577196799_edb51f03d5 outer;
    
    final AudioItem item;
    
    Audioplayer_1577196799_edb51f03d5$17(
            Audioplayer_1577196799_edb51f03d5 act, AudioItem audioitem) {
        outer = act;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        outer.removeDialog(3);
        Audioplayer_1577196799_edb51f03d5.access$5300(outer);
        outer.infoTitle = item.title;
        // A null result clears artist, album and year, so values from a previously shown track do
        // not carry over.
        if (trackinfo != null){
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else{
        	outer.infoArtist = "";
        	outer.infoAlbum = "";
        	outer.infoYear = "";
        }
        // All info fields are set before showDialog(2), so the dialog is built from this item's
        // values.
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1577196799_edb51f03d5.access$5100(outer);
        outer.trackInfoShown = true;
        Audioplayer_1577196799_edb51f03d5.access$5500(outer);
        outer.showDialog(2);
    }
}
