package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577196345_447a8131fb$19 implements Runnable {
    final Audioplayer_1577196345_447a8131fb activity;

    Audioplayer_1577196345_447a8131fb$19(Audioplayer_1577196345_447a8131fb activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.removeDialog(3);
        // Dialog 3 is removed before the toast appears. The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
