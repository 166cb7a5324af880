package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577196690_2c23cea69f$19 implements Runnable {

	final Audioplayer_1577196690_2c23cea69f this$0;

	Audioplayer_1577196690_2c23cea69f$19(Audioplayer_1577196690_2c23cea69f postwrappedactivity) {
		this.this$0 = postwrappedactivity;
	}

	@Override
	public final void run() {
		// Dialog 3 is removed before the toast shows. Duration 1 is Toast.LENGTH_LONG.
		this$0.removeDialog(3);
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
