package com.welrivex.preangluktungs;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows the unable-to-get-track-info message.
 */
final class Audioplayer_1577196876_872826f89e$19 implements Runnable {

    final Audioplayer_1577196876_872826f89e this$0;

    Audioplayer_1577196876_872826f89e$19(Audioplayer_1577196876_872826f89e audioplayer) {
        this.this$0 = audioplayer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
