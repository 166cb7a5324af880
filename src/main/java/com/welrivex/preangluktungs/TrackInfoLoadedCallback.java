package com.welrivex.preangluktungs;

/**
 * Fills the player activity's track info fields once the track info has been fetched,
 * with empty tags if there is none, and shows the info dialog.
 */
final class TrackInfoLoadedCallback
implements TrackInfoListener {

	final AudioItem item;

	final Audioplayer_1577196466_69b18b7a15 outer;

	/**
	 * Saves the activity instance and the record of the track.
	 * @param o the player activity.
	 * @param anItem the record of the track.
	 */
	TrackInfoLoadedCallback( Audioplayer_1577196466_69b18b7a15 o, AudioItem anItem) {
        outer = o;
		item = anItem;
    }

	@Override
	public void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
		Audioplayer_1577196466_69b18b7a15.dismissProgress( outer );

        outer.infoUri = item.uri;
		// Without info, the tags are set to empty strings. Genre is always empty.
		if ( null != info ) {
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
            outer.infoTitle = info.title;
		}
		else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoTitle = "";
		}
        outer.infoGenre = "";
        outer.infoFileName = item.fileName;
        // The fields are filled in first so applyTrackFields sees the new values. trackInfoReady
        // is set before the dialog is shown.
        Audioplayer_1577196466_69b18b7a15.applyTrackFields(outer);
        outer.trackInfoReady = true;

		// show the track info
		Audioplayer_1577196466_69b18b7a15.prepareDialog(outer);
        outer.showDialog(2);
	}
}
