package com.welrivex.preangluktungs;

import android.widget.Toast;

/**
 * A runnable that only needs to show an error message. It dismisses dialog 3 before showing the
 * error toast, so the dialog does not stay open after a failed lookup.
 */
final class TrackInfoErrorRunnable
    implements Runnable {

    final PlayerActivity outer;

    /**
     * Keeps the instance of the audio player that hosts this runnable.
     * @param o the player activity.
     */
    TrackInfoErrorRunnable( Audioplayer_1577196466_69b18b7a15 o ) {
        outer = o;
    }

    TrackInfoErrorRunnable(Audioplayer_1577196731_8bba4b4a7b activity)
    {
        this.outer = activity;
    }

    @Override// Runnable
    public final void run() {
        // Only dialog 3 is removed, and a long toast is shown. No track info fields are changed.
        outer.removeDialog( 3 );
        Toast.makeText( outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
    }
}
// end class TrackInfoErrorRunnable
