package com.welrivex.preangluktungs;

final class Audioplayer_1577196690_2c23cea69f$16 implements TrackLoader.LoadCallback {

	final Audioplayer_1577196690_2c23cea69f this$0;
	final AudioItem val$ti;

	Audioplayer_1577196690_2c23cea69f$16(Audioplayer_1577196690_2c23cea69f mediaplayer, AudioItem audioitem) {
		this.this$0 = mediaplayer;
		this.val$ti = audioitem;
	}

	@Override
	public final void onLoaded(TrackData trackdata) {
		Audioplayer_1577196690_2c23cea69f.access$3300(this$0, val$ti, trackdata);
	}

	@Override
	public final void onStatus(String s, int i) {
		// Only status codes -3 and -1 store the string as trackLocation; all other codes are
		// ignored.
		if (i == -3 || i == -1)
			this$0.trackLocation = s;
	}
}
