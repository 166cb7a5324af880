package com.welrivex.preangluktungs;

final class Audioplayer_1577196876_872826f89e$17 implements TrackInfoCallback {

    final Audioplayer_1577196876_872826f89e this$0;
    final AudioItem val$item;

    Audioplayer_1577196876_872826f89e$17(Audioplayer_1577196876_872826f89e audioplayer, AudioItem audioitem) {
        this.this$0 = audioplayer;
        val$item = audioitem;
    }

    /**
     * Fills the player's track fields for this item, then shows dialog 2.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Audioplayer_1577196876_872826f89e.access$5300(this$0);
        this$0.trackTitle = val$item.title;
        // A null trackinfo still leads to the dialog, with empty artist, album and genre.
        if (trackinfo != null) {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        // The comment is always cleared.
        this$0.trackComment = "";
        this$0.trackUrl = val$item.url;
        Audioplayer_1577196876_872826f89e.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        Audioplayer_1577196876_872826f89e.access$5500(this$0);
        this$0.showDialog(2);
    }
}
