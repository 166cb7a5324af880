/*
 * Wires the shared player base class to one playlist manager and supplies the callbacks it uses
 * for track loading and the track info dialog. All playlist and load-intent hooks go through
 * static members of the paired PlaylistManager class. LoadListener records certain load errors in
 * lastErrorMessage, which getStatusMessage returns. TrackInfoLoaded and TrackInfoFallback both
 * close dialog 3, fill the six track fields, push them through setTrackInfo, set trackInfoLoaded
 * and open dialog 2. TrackInfoError only closes dialog 3 and shows a toast.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196876_872826f89e extends PlayerActivity {
    /** The message of the last failed track load. */
    String lastErrorMessage;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackUrl;
    /**
     * Set to true by both info paths after the fields are pushed; nothing in this class sets it
     * back to false.
     */
    boolean trackInfoLoaded;

    @Override
    Class<?> getManagerClass() {
        // Playlist state is read and written through this class's static methods, not through a
        // field of this activity.
        return Audioplayer_1577196876_872826f89e_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196876_872826f89e_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196876_872826f89e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196876_872826f89e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196876_872826f89e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        // A new listener is made per item, so each result stays tied to the item that asked for
        // it.
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Stays null until an error with code -3 or -1 arrives. After that it keeps the latest
        // such reason, because a later successful load does not clear it.
        return lastErrorMessage;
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
     * These static helpers take the activity explicitly so the static nested callbacks can reach
     * it.
     */
    static void handleTrackData(final Audioplayer_1577196876_872826f89e activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196876_872826f89e activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577196876_872826f89e activity) {
        // The fields are read at call time in this order: title, artist, album, genre, comment,
        // url. Callers must assign them before calling.
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre, activity.trackComment, activity.trackUrl);
    }

    static void prepareDialog(final Audioplayer_1577196876_872826f89e activity) {
        activity.resetTrackInfoDialog();
    }

    /**
     * Load callback for one AudioItem; hands that item and its loaded track data to the player.
     */
    static final class LoadListener implements TrackDataLoader.LoadCallback {

        final Audioplayer_1577196876_872826f89e activity;
        final AudioItem item;

        LoadListener(Audioplayer_1577196876_872826f89e audioplayer, AudioItem audioitem) {
            this.activity = audioplayer;
            item = audioitem;
        }

        @Override
        public final void onLoaded(TrackData trackData) {
            Audioplayer_1577196876_872826f89e.handleTrackData(activity, item, trackData);
        }

        @Override
        public final void onError(String reason, int responseCode) {
            // Only response codes -3 and -1 store the reason in lastErrorMessage; other errors are
            // ignored.
            if (responseCode == -3 || responseCode == -1) {
                // For example, onError("timeout", -1) stores "timeout", and a later onError("x",
                // -2) leaves "timeout" in place.
                activity.lastErrorMessage = reason;
            }
        }
    }

    static final class TrackInfoLoaded implements TrackInfoCallback {

        final Audioplayer_1577196876_872826f89e activity;
        final AudioItem item;

        TrackInfoLoaded(Audioplayer_1577196876_872826f89e audioplayer, AudioItem audioitem) {
            this.activity = audioplayer;
            item = audioitem;
        }

        /**
         * Fills the player's track fields for this item, then shows dialog 2.
         */
        @Override
        public final void onTrackInfo(TrackInfo trackinfo) {
            // Dialog 3 is removed first, before any fields change.
            activity.removeDialog(3);
            Audioplayer_1577196876_872826f89e.dismissProgress(activity);
            // The title always comes from the item, even when trackinfo is present.
            activity.trackTitle = item.title;
            // A null trackinfo still leads to the dialog, with empty artist, album and genre.
            if (trackinfo != null) {
                activity.trackArtist = trackinfo.artist;
                activity.trackAlbum = trackinfo.album;
                activity.trackGenre = trackinfo.genre;
            } else {
                activity.trackArtist = "";
                activity.trackAlbum = "";
                activity.trackGenre = "";
            }
            // The comment is always cleared.
            activity.trackComment = "";
            // The URL also comes from the item, not from trackinfo.
            activity.trackUrl = item.url;
            Audioplayer_1577196876_872826f89e.applyTrackFields(activity);
            // Set only after setTrackInfo has received the new values.
            activity.trackInfoLoaded = true;
            Audioplayer_1577196876_872826f89e.prepareDialog(activity);
            // resetTrackInfoDialog runs just before this, after the fields are set.
            activity.showDialog(2);
        }
    }

    /**
     * Shows dialog 2 with only the item's title and URL; the other track fields are blank. prepareDialog
     * runs here before the fields are set.
     */
    static final class TrackInfoFallback implements Runnable {

        final Audioplayer_1577196876_872826f89e activity;
        final AudioItem item;

        TrackInfoFallback(Audioplayer_1577196876_872826f89e audioplayer, AudioItem audioitem) {
            this.activity = audioplayer;
            item = audioitem;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            Audioplayer_1577196876_872826f89e.dismissProgress(activity);
            Audioplayer_1577196876_872826f89e.prepareDialog(activity);
            activity.trackTitle = item.title;
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
            activity.trackComment = "";
            // Like the info callback, title and URL are the only values taken from the item.
            activity.trackUrl = item.url;
            Audioplayer_1577196876_872826f89e.applyTrackFields(activity);
            // The fallback sets the same flag as a successful lookup, so the two cases are not
            // told apart by it.
            activity.trackInfoLoaded = true;
            activity.showDialog(2);
        }
    }

    /**
     * Removes dialog 3 and shows the unable-to-get-track-info message.
     */
    static final class TrackInfoError implements Runnable {

        final Audioplayer_1577196876_872826f89e activity;

        TrackInfoError(Audioplayer_1577196876_872826f89e audioplayer) {
            this.activity = audioplayer;
        }

        @Override
        public final void run() {
            // Only dialog 3 is removed here. The track fields and trackInfoLoaded keep whatever
            // values an earlier lookup left in them.
            activity.removeDialog(3);
            //
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
