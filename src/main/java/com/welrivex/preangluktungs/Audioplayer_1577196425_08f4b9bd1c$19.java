package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577196425_08f4b9bd1c$19 implements Runnable {
	final Audioplayer_1577196425_08f4b9bd1c owner;

	Audioplayer_1577196425_08f4b9bd1c$19(Audioplayer_1577196425_08f4b9bd1c owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// The failure path only removes dialog 3 and shows a message. It leaves the track fields
		// and trackInfoLoaded unchanged.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
