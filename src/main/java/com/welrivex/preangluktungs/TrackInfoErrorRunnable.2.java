package com.welrivex.preangluktungs;

import android.widget.Toast;

/**
 * Dismisses dialog 3 before showing the error toast, so the dialog does not stay open after a
 * failed lookup.
 */
final class TrackInfoErrorRunnable
  implements Runnable
{
    final Audioplayer_1577196731_8bba4b4a7b activity;

    TrackInfoErrorRunnable(Audioplayer_1577196731_8bba4b4a7b activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
