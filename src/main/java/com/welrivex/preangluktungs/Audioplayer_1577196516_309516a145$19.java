package com.welrivex.preangluktungs;

import android.widget.Toast;

/**
 * Cannot get track info.
 */
final class Audioplayer_1577196516_309516a145$19 implements Runnable {

    final Audioplayer_1577196516_309516a145 audioplayer ;

    Audioplayer_1577196516_309516a145$19 (
            final Audioplayer_1577196516_309516a145 audioplayer ) {
        this.audioplayer = audioplayer ;
    }

    @Override
	public final void run() {
        // Only dialog 3 is removed and no info fields are filled; the failure is shown only as a
        // long toast.
        audioplayer
                .removeDialog( 3 ) ;
        Toast .makeText(
                audioplayer ,
                R.string.unable_to_get_track_info ,
                Toast.LENGTH_LONG ) .show() ;
    }
}
