package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577197222_c9bdf8290e$19
    implements Runnable
{

    Audioplayer_1577197222_c9bdf8290e$19(Audioplayer_1577197222_c9bdf8290e audioplayer_1577197222_c9bdf8290e)
    {
        super();
        outer = audioplayer_1577197222_c9bdf8290e;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1577197222_c9bdf8290e outer;
}
