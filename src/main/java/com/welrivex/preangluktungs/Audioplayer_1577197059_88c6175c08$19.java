package com.welrivex.preangluktungs;

import android.widget.Toast;

/**
 * Shows a Toast, which needs a thread with a Looper, so it must run on the UI thread.
 */
final class Audioplayer_1577197059_88c6175c08$19
		implements Runnable
{

	final Audioplayer_1577197059_88c6175c08 outer;

	Audioplayer_1577197059_88c6175c08$19(
                                                Audioplayer_1577197059_88c6175c08 outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
	}
}
