package com.welrivex.preangluktungs;

/**
 * Load callback for one AudioItem; hands that item and its loaded track data to the player.
 */
final class Audioplayer_1577196876_872826f89e$16 implements TrackDataLoader.LoadCallback {

    final Audioplayer_1577196876_872826f89e this$0;
    final AudioItem val$item;

    Audioplayer_1577196876_872826f89e$16(Audioplayer_1577196876_872826f89e audioplayer, AudioItem audioitem) {
        this.this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onLoaded(TrackData trackData) {
        Audioplayer_1577196876_872826f89e.access$3300(this$0, val$item, trackData);
    }

    @Override
    public final void onError(String reason, int responseCode) {
        // Only response codes -3 and -1 store the reason in lastErrorMessage; other errors are
        // ignored.
        if (responseCode == -3 || responseCode == -1) {
            this$0.lastErrorMessage = reason;
        }
    }
}
