package com.welrivex.preangluktungs;

// Receives the track data loaded for an audio item
final class Audioplayer_1577196659_a1126fe5d3$16 implements TrackDataLoader.LoadCallback {
    final Audioplayer_1577196659_a1126fe5d3 outer; // access to its synthetic outer object
    final AudioItem item;

    Audioplayer_1577196659_a1126fe5d3$16(Audioplayer_1577196659_a1126fe5d3 activity,
                                                            AudioItem item) {
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackData data) {
        Audioplayer_1577196659_a1126fe5d3.access$3300(outer, item, data);
    }

    /**
     * Only codes -3 and -1 store the message. Any other code is dropped and leaves trackDataError
     * unchanged.
     */
    @Override
    public final void onError(String message, int code) {
        if ((code == -3) || (code == -1)) {
            outer.trackDataError = message;
        }
    }
}
