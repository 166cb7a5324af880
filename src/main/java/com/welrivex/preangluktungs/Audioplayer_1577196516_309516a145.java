/*
 * Joins a PlayerActivity screen to its paired PlaylistManager and creates the callbacks for track
 * loading and the track info dialog. The playlist overrides map onto the manager's
 * getLoadedPlaylist and setLoadedPlaylist, and the other manager overrides forward in the same
 * way. The static nested classes keep the activity as an explicit reference and write into its
 * fields. A load status of -3 or -1 is kept for getStatusMessage. The info paths fill six strings,
 * hand them to setTrackInfo via applyTrackFields, set showingInfo and show dialog 2.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196516_309516a145 extends PlayerActivity {
    /** The message of the last failed track load. */
    String lastStatusMessage;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    /**
     * Set to true by both info paths just before dialog 2; nothing in this class resets it.
     */
    boolean showingInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196516_309516a145_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        // Comes from the same manager class that getManagerClass names.
        return Audioplayer_1577196516_309516a145_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196516_309516a145_PlaylistManager.createLoadIntent(this, filename);
    }

    /**
     * The current playlist is read through the manager's getLoadedPlaylist and written through
     * setLoadedPlaylist.
     */
    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196516_309516a145_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196516_309516a145_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    /**
     * Null until onStatus sees code -3 or -1; later successful loads leave it as it was.
     */
    @Override
    String getStatusMessage() {
        return lastStatusMessage;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new TrackInfoLoaded(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new TrackInfoFallback(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new TrackInfoError(this);
    }

    /**
     * Static helpers give the static nested classes an explicit way to call the activity's
     * inherited methods.
     */
    static void handleTrackData(final Audioplayer_1577196516_309516a145 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196516_309516a145 activity) {
        activity.finishTrackInfoLookup();
    }

    /**
     * Reads the six fields when called, so all must be set first; the argument order maps them to
     * setTrackInfo's slots.
     */
    static void applyTrackFields(final Audioplayer_1577196516_309516a145 activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre, activity.infoComment, activity.infoDescription);
    }

    static void prepareDialog(final Audioplayer_1577196516_309516a145 activity) {
        activity.resetTrackInfoDialog();
    }

    /**
     * Download listener.
     */
    static final class LoadListener implements Downloader.DownloadListener {

        /**
         * Explicit reference, since the static nested class has no outer instance.
         */
        final Audioplayer_1577196516_309516a145 audioplayer ;

        final AudioItem item ;

        LoadListener (final Audioplayer_1577196516_309516a145 audioplayer ,
                final AudioItem item ) {
            this.audioplayer = audioplayer ;
            this.item = item ;
        }

        /**
         * Any other code leaves the earlier message in place; for example, -1 then 0 still reports
         * the -1 text.
         */
        @Override
        public final void onStatus(final String message , final int code ) {
            // only these codes keep the message
            if ( code == -3 || code == -1 ) {
                audioplayer.lastStatusMessage = message ;
            }
        }

        /**
         * Hands the result to handleTrackData together with the item fixed when this listener was
         * made.
         */
        @Override
        public final void onComplete(final LoadResult result ) {
            Audioplayer_1577196516_309516a145.handleTrackData( audioplayer , item , result ) ;
        }
    }

    /**
     * TrackInfo callback.
     */
    static final class TrackInfoLoaded implements
            TrackInfoCallback {

        final Audioplayer_1577196516_309516a145 audioplayer ;

        final AudioItem item ;

        TrackInfoLoaded (
                final Audioplayer_1577196516_309516a145 audioplayer ,
                final AudioItem item ) {
            this.audioplayer = audioplayer ;
            this.item = item ;
        }

        @Override
        public final void onTrackInfo(final TrackInfo trackInfo ) {

            // show the information from the trackinfo request

            audioplayer
                    .removeDialog( 3 ) ;

            // The lookup is finished right after dialog 3 closes, before the result is read.
            Audioplayer_1577196516_309516a145.dismissProgress( audioplayer ) ;

            audioplayer .infoTitle = item .title ;

            // A null result still opens the dialog, with empty artist, album and genre rather than
            // null.
            if ( trackInfo != null ) {
                audioplayer .infoArtist = trackInfo .artist ;
                audioplayer .infoAlbum = trackInfo .album ;
                audioplayer .infoGenre = trackInfo .genre ;
            } else {
                audioplayer .infoArtist = "" ;
                audioplayer .infoAlbum = "" ;
                audioplayer .infoGenre = "" ; }
            // Comment is always blank, and the description is the item's own.
            audioplayer .infoComment = "" ;
            audioplayer .infoDescription = item .description ;

           // Applied only after all six fields are assigned, because the helper reads them at call
           // time.
           Audioplayer_1577196516_309516a145.applyTrackFields( audioplayer ) ;

            audioplayer .showingInfo = true ;

            // showingInfo is already true when the dialog is reset on this path.
            Audioplayer_1577196516_309516a145.prepareDialog( audioplayer ) ;

            audioplayer
                    .showDialog( 2 ) ;

        }

    }

    /**
     * Shows the track information without a track info result.
     */
    static final class TrackInfoFallback implements Runnable {

        final Audioplayer_1577196516_309516a145 audioplayer ;

        final AudioItem item ;

        TrackInfoFallback (
                final Audioplayer_1577196516_309516a145 audioplayer ,
                final AudioItem item ) {
            this.audioplayer = audioplayer ;
            this.item = item ;
        }

        @Override
        public final void run() {
            audioplayer
                    .removeDialog( 3 ) ;
            Audioplayer_1577196516_309516a145.dismissProgress( audioplayer ) ;
            // Unlike the track info callback, prepareDialog runs here before the info fields are filled
            // and showingInfo is set.
            Audioplayer_1577196516_309516a145.prepareDialog( audioplayer ) ;

            audioplayer .infoTitle = item .title ;
            // Blanked explicitly so values from a previous track don't show in this dialog.
            audioplayer .infoArtist = "" ;
            audioplayer .infoAlbum = "" ;
            audioplayer .infoGenre = "" ;
            audioplayer .infoComment = "" ;
            audioplayer .infoDescription = item .description ;

           Audioplayer_1577196516_309516a145.applyTrackFields( audioplayer ) ;
            audioplayer .showingInfo = true ;

            audioplayer
                    .showDialog( 2 ) ;

        }
    }

    /**
     * Cannot get track info.
     */
    static final class TrackInfoError implements Runnable {

        /**
         * Changes no info field and not showingInfo; only dialog 3 closes and a long toast
         * appears.
         */
        final Audioplayer_1577196516_309516a145 audioplayer ;

        TrackInfoError (
                final Audioplayer_1577196516_309516a145 audioplayer ) {
            this.audioplayer = audioplayer ;
        }

        @Override
        public final void run() {
            audioplayer
                    .removeDialog( 3 ) ;
            Toast .makeText(
                    audioplayer ,
                    R.string.unable_to_get_track_info ,
                    Toast.LENGTH_LONG ) .show() ;
        }
    }
}
