package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577196302_f02ffaf5bf$19 implements Runnable {
    final Audioplayer_1577196302_f02ffaf5bf this$0;

    Audioplayer_1577196302_f02ffaf5bf$19(Audioplayer_1577196302_f02ffaf5bf this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG. Dialog 3 is closed first, so it never stays up
        // alongside the toast.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
