package com.welrivex.preangluktungs;

/**
 * Callback for one item's track data. onLoaded passes the activity, item and data on to
 * access$3300.
 */
final class Audioplayer_1577196345_447a8131fb$16 implements TrackDataLoader.LoadCallback {
    final AudioItem item;
    final Audioplayer_1577196345_447a8131fb activity;

    Audioplayer_1577196345_447a8131fb$16(Audioplayer_1577196345_447a8131fb activity,
                                     AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public void onLoaded(TrackData trackData) {
        Audioplayer_1577196345_447a8131fb.access$3300(this.activity, this.item, trackData);
    }

    @Override
    public void onError(String error, int errorCode) {
        // Only these error codes keep their message.
        if (errorCode == -3 || errorCode == -1) {
            // Any other error code leaves trackDataError as it was.
            this.activity.trackDataError = error;
        }
    }
}
