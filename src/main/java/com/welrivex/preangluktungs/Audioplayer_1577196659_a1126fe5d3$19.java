package com.welrivex.preangluktungs;

import android.widget.Toast;

// Tells the user that the track information could not be retrieved
final class Audioplayer_1577196659_a1126fe5d3$19 implements Runnable {
    final Audioplayer_1577196659_a1126fe5d3 outer;

    Audioplayer_1577196659_a1126fe5d3$19(Audioplayer_1577196659_a1126fe5d3 activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed here as well, so it does not stay up behind the toast.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
