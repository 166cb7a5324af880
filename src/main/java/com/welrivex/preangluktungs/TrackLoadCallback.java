package com.welrivex.preangluktungs;

/**
 * Hands the loaded data of a track on to the player activity, and keeps
 * the message of certain load errors.
 */

final class TrackLoadCallback
implements TrackDataLoader.Listener {

	final AudioItem item;

	final Audioplayer_1577196466_69b18b7a15 outer;

	/**
	 * Saves the activity instance and the data record for the relevant track.
	 * @param o the player activity.
	 * @param item the record of the track being loaded.
	 */
	TrackLoadCallback( Audioplayer_1577196466_69b18b7a15 o, AudioItem item ) {
        outer = o;
		this.item = item;
	}

	@Override
	public void onLoaded(TrackData input) {
		// The activity instance is passed to a static handler together with the track record and
		// its data.
		Audioplayer_1577196466_69b18b7a15.handleTrackData( outer , item, input );
	}

	/* keeps the message of error codes -1 and -3 */
	@Override
	public void onError(String msg, int errorcode) {
		// Only codes -1 and -3 keep their message; every other error code is ignored here.
		if ( errorcode == -1 || errorcode == -3 ) {
			outer.loadErrorMessage = msg;
		}
	}
}
// end class TrackLoadCallback
