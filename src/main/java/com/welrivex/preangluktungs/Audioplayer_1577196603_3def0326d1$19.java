package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577196603_3def0326d1$19 implements Runnable
{
	final Audioplayer_1577196603_3def0326d1 owner;

	Audioplayer_1577196603_3def0326d1$19(Audioplayer_1577196603_3def0326d1 owner)
	{
		this.owner = owner;
	}

	/**
	 * Drops dialog 3 and shows a long toast. No track fields change.
	 */
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
