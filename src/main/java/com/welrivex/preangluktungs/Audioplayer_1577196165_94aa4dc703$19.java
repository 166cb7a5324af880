package com.welrivex.preangluktungs;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports by toast that no track info could be fetched.
 */
final class Audioplayer_1577196165_94aa4dc703$19 implements Runnable
{
	
	final Audioplayer_1577196165_94aa4dc703 activity;
	
	Audioplayer_1577196165_94aa4dc703$19(Audioplayer_1577196165_94aa4dc703 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
