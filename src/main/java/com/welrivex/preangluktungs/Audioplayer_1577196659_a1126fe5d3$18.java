package com.welrivex.preangluktungs;

// Shows the track information dialog with only the locally known fields
final class Audioplayer_1577196659_a1126fe5d3$18 implements Runnable {
    final Audioplayer_1577196659_a1126fe5d3 outer;
    final AudioItem item;

    Audioplayer_1577196659_a1126fe5d3$18(Audioplayer_1577196659_a1126fe5d3 activity,
                                                            AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This matches the null trackInfo case in the track info callback. Here, though,
        // access$5500 runs before the fields are filled instead of after.
        outer.removeDialog(3);
        Audioplayer_1577196659_a1126fe5d3.access$5300(outer);

        Audioplayer_1577196659_a1126fe5d3.access$5500(outer);
        // Fill in only the title and description of the item; the other fields stay empty...
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1577196659_a1126fe5d3.access$5100(outer);
        // Set before showDialog, as in the callback that receives track info.
        outer.showingTrackInfo = true;
        // Show the track information to the user...
        outer.showDialog(2);
    }
}
