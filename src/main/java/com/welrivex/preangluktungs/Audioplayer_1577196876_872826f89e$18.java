package com.welrivex.preangluktungs;

/**
 * Shows dialog 2 with only the item's title and URL; the other track fields are blank. access$5500
 * runs here before the fields are set.
 */
final class Audioplayer_1577196876_872826f89e$18 implements Runnable {

    final Audioplayer_1577196876_872826f89e this$0;
    final AudioItem val$item;

    Audioplayer_1577196876_872826f89e$18(Audioplayer_1577196876_872826f89e audioplayer, AudioItem audioitem) {
        this.this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1577196876_872826f89e.access$5300(this$0);
        Audioplayer_1577196876_872826f89e.access$5500(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackUrl = val$item.url;
        Audioplayer_1577196876_872826f89e.access$5100(this$0);
        this$0.trackInfoLoaded = true;
        this$0.showDialog(2);
    }
}
