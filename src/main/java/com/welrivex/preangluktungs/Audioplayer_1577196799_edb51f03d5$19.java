package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577196799_edb51f03d5$19 implements Runnable{
    final Audioplayer_1577196799_edb51f03d5 outer;
    
    Audioplayer_1577196799_edb51f03d5$19(
            Audioplayer_1577196799_edb51f03d5 act) {
        outer = act;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // Dialog 3 is closed without dialog 2 being shown. A long toast is the only feedback.
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
