package com.welrivex.preangluktungs;

// Receives the track information and shows the track information dialog
final class Audioplayer_1577196659_a1126fe5d3$17 implements TrackInfoCallback {
    final Audioplayer_1577196659_a1126fe5d3 outer; // access to its synthetic outer object
    final AudioItem item;

    Audioplayer_1577196659_a1126fe5d3$17(Audioplayer_1577196659_a1126fe5d3 activity,
                                                            AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        Audioplayer_1577196659_a1126fe5d3.access$5300(outer);
        // Translate the track info data structure into what will be displayed in the dialog...
        outer.infoTitle = item.title;
        // A null trackInfo leaves artist, album and year empty instead of null.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        // The comment is always cleared, whatever the track info holds.
        outer.infoComment = "";
        outer.infoDescription = item.description;
        Audioplayer_1577196659_a1126fe5d3.access$5100(outer);
        // Set before showDialog so the flag is already true while dialog 2 is being shown.
        outer.showingTrackInfo = true;
        Audioplayer_1577196659_a1126fe5d3.access$5500(outer);
        // Show the track information to the user...
        outer.showDialog(2);
    }
}
