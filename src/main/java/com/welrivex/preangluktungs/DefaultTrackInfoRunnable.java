package com.welrivex.preangluktungs;

/**
 * A runnable that fills the track info fields with just the item's
 * uri and file name, leaving the tags empty, and shows the info dialog.
 */
final class DefaultTrackInfoRunnable
    implements Runnable {
    final AudioItem item;

    final Audioplayer_1577196466_69b18b7a15 outer;

    /**
     * Saves the activity instance and the record of the track.
     * @param o the player activity.
     * @param anItem the item to configure in the UI
     */
    DefaultTrackInfoRunnable( Audioplayer_1577196466_69b18b7a15 o, AudioItem anItem) {
        outer = o;
        item = anItem;
    }

    public final void run() {
        outer.removeDialog( 3 );
        Audioplayer_1577196466_69b18b7a15.dismissProgress(outer);

        // Here prepareDialog runs before the fields are filled in, unlike in
        // TrackInfoLoadedCallback. The tags are always empty.
        Audioplayer_1577196466_69b18b7a15.prepareDialog(outer);
        outer.infoUri = item.uri;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoTitle = "";
        outer.infoGenre = "";
        outer.infoFileName = item.fileName;
        Audioplayer_1577196466_69b18b7a15.applyTrackFields(outer);
        // This is set before showDialog(2).
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }
}
// end class DefaultTrackInfoRunnable
