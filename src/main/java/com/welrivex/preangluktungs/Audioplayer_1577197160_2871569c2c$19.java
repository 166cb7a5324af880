package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577197160_2871569c2c$19
    implements Runnable
{

    final Audioplayer_1577197160_2871569c2c activity;

    Audioplayer_1577197160_2871569c2c$19(Audioplayer_1577197160_2871569c2c activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // Removes dialog 3 without showing dialog 2.
        activity.removeDialog(3);
        // Duration 1 equals Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
