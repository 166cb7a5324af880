/*
 * Binds a PlayerActivity subclass to Audioplayer_1577197112_51599c58fa_PlaylistManager and
 * supplies the callbacks it creates for track loads and track-info lookups. The overrides pass the
 * playlist, the action prefix and load intents through that manager's static methods. Each factory
 * returns a new nested object holding this activity and, except for the error Runnable, one
 * AudioItem. Those callbacks write straight into the activity's package fields: LoadListener into
 * errorMessage, which getStatusMessage returns, and the track-info callbacks into the six
 * trackInfo strings and trackInfoReady before showing dialog 2.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577197112_51599c58fa extends PlayerActivity {
    /** The message of the last failed track load. */
    String errorMessage;
    /** What the track info dialog shows. */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoPath;
    /**
     * Set to true by both the metadata callback and the fallback just before dialog 2 is shown; no
     * code in this class sets it back to false.
     */
    boolean trackInfoReady;

    @Override
    Class<?> getManagerClass() {
        // Returns the class object itself, not an instance; the playlist accessors below likewise
        // reach the manager only through static calls.
        return Audioplayer_1577197112_51599c58fa_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577197112_51599c58fa_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577197112_51599c58fa_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // The static call passes no activity, so the playlist comes from the manager rather than
        // from a field of this instance.
        return Audioplayer_1577197112_51599c58fa_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577197112_51599c58fa_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        // A new listener is made for each load and bound to item, so a result is forwarded with
        // the item that was requested even if another load starts meanwhile.
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Returns the text last recorded by LoadListener for status -3 or -1; it stays null until
        // such a status arrives, and a later successful load does not clear it.
        return errorMessage;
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
     * Called from LoadListener.onResult, which passes the LoadResult it received as the track
     * data.
     */
    static void handleTrackData(final Audioplayer_1577197112_51599c58fa activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577197112_51599c58fa activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577197112_51599c58fa activity) {
        // Reads all six trackInfo fields at once, so every caller must assign each field first;
        // both track-info callbacks set all six, using empty strings where no value exists.
        activity.setTrackInfo(activity.trackInfoTitle, activity.trackInfoArtist, activity.trackInfoAlbum, activity.trackInfoYear, activity.trackInfoComment, activity.trackInfoPath);
    }

    static void prepareDialog(final Audioplayer_1577197112_51599c58fa activity) {
        activity.resetTrackInfoDialog();
    }

    /**
     * Listener for one download. It forwards the result together with the item it was created for.
     */
    static final class LoadListener implements Downloader.DownloadListener {
        final   Audioplayer_1577197112_51599c58fa activity;
        final AudioItem audioItem;

        LoadListener( Audioplayer_1577197112_51599c58fa activity,  AudioItem audioItem)
        {
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public final void onResult(LoadResult result)
        {
            // DownloadListener.loaded passes one LoadResult to onLoaded, onResult and onComplete;
            // only onResult is overridden here, so the activity receives each result once.
            Audioplayer_1577197112_51599c58fa.handleTrackData(activity, audioItem, result);
        }

        @Override
        public final void onStatus(String message, int status)
        {
            // Remember the message of a failed download
            if ((status == -3) || (status == -1))
            {
                // Any other status code leaves errorMessage holding the text of the earlier
                // failure.
                activity.errorMessage = message;
            }
        }
    }

    static final class TrackInfoLoaded implements TrackInfoCallback {
        final   Audioplayer_1577197112_51599c58fa activity;
        final AudioItem audioItem;

        TrackInfoLoaded( Audioplayer_1577197112_51599c58fa activity,  AudioItem audioItem)
        {
            this.activity = activity;
            this.audioItem = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo)
        {
            // Dialog 3 is dismissed before dialog 2 is shown with the collected fields.
            activity.removeDialog(3);
            Audioplayer_1577197112_51599c58fa.dismissProgress(activity);
            // The title always comes from the AudioItem, never from TrackInfo, even when metadata
            // was found.
            activity.trackInfoTitle = audioItem.title;
            // A null result becomes empty strings, so the fields never keep values from a previous track.
            if (trackInfo != null)
            {
                activity.trackInfoArtist = trackInfo.artist;
                activity.trackInfoAlbum = trackInfo.album;
                activity.trackInfoYear = trackInfo.year;
            }
            else
            {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            // The comment is cleared for every result, because only artist, album and year are
            // read from TrackInfo.
            activity.trackInfoComment = "";
            activity.trackInfoPath = audioItem.path;
            Audioplayer_1577197112_51599c58fa.applyTrackFields(activity);
            // Set before dialog 2 is shown.
            activity.trackInfoReady = true;
            // Here the dialog is prepared after the fields are applied, whereas TrackInfoFallback
            // prepares it before assigning them.
            Audioplayer_1577197112_51599c58fa.prepareDialog(activity);
            activity.showDialog(2);
        }
    }

    static final class TrackInfoFallback implements Runnable {
        final   Audioplayer_1577197112_51599c58fa activity;
        final AudioItem audioItem;

        TrackInfoFallback( Audioplayer_1577197112_51599c58fa activity,  AudioItem audioItem)
        {
            this.activity = activity;
            this.audioItem = audioItem;
        }

        /**
         * Fills the same fields as the metadata callback but with empty values, leaving only the item's
         * title and path.
         */
        @Override
        public final void run()
        {
            // Same steps as the metadata callback with a null result, except that prepareDialog
            // runs before the fields are filled.
            activity.removeDialog(3);
            Audioplayer_1577197112_51599c58fa.dismissProgress(activity);
            Audioplayer_1577197112_51599c58fa.prepareDialog(activity);
            activity.trackInfoTitle = audioItem.title;
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoComment = "";
            activity.trackInfoPath = audioItem.path;
            Audioplayer_1577197112_51599c58fa.applyTrackFields(activity);
            // Set before dialog 2 is shown.
            activity.trackInfoReady = true;
            activity.showDialog(2);
        }
    }

    /**
     * Unlike the other two track-info callbacks, it holds no AudioItem and leaves every trackInfo
     * field and trackInfoReady unchanged, so dialog 2 is not shown.
     */
    static final class TrackInfoError implements Runnable {
        final   Audioplayer_1577197112_51599c58fa activity;

        TrackInfoError( Audioplayer_1577197112_51599c58fa activity)
        {
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            activity.removeDialog(3);
            // Dialog 3 is removed first, so it never stays open behind
            // the message.
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
