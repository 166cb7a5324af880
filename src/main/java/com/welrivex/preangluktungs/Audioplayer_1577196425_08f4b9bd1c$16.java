package com.welrivex.preangluktungs;

final class Audioplayer_1577196425_08f4b9bd1c$16 implements
		Downloader.LoadCallback {
	final Audioplayer_1577196425_08f4b9bd1c owner;
	final AudioItem item;

	Audioplayer_1577196425_08f4b9bd1c$16(Audioplayer_1577196425_08f4b9bd1c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(TrackData data) {
		Audioplayer_1577196425_08f4b9bd1c.access$3300(owner, item, data);
	}
	
	@Override
	public final void onError(String errorMessage, int errorGroup) {
		// Only error groups -3 and -1 record a message. Errors in any other group are dropped
		// without changing lastErrorMessage.
		if (errorGroup == -3
				|| errorGroup == -1) {
			owner.lastErrorMessage = errorMessage;
		}
	}
}
