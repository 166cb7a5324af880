/*
 * Binds the PlayerActivity hooks to the paired PlaylistManager class, whose static members supply
 * the manager class, action prefix, load intent and current playlist. Track loads report back
 * through LoadListener, which hands resolved audio to playTrackData via handleTrackData and keeps
 * some status strings for getStatusMessage. A track-info lookup ends in one of three handlers from
 * the factory methods. TrackInfoLoaded and TrackInfoFallback both fill the six info fields, push
 * them through applyTrackFields and show dialog 2, while TrackInfoError only removes dialog 3 and
 * shows a toast. The info fields are shared state, so they must be assigned before
 * applyTrackFields reads them.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196302_f02ffaf5bf extends PlayerActivity {
    /** The message of the last failed track load. */
    String temporaryUriString;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    /**
     * Set to true by the loaded and fallback paths just before dialog 2 is shown. The error path
     * leaves it as it was, and no code here sets it back to false.
     */
    boolean trackInfoShown;

    /**
     * These five overrides only forward to static members of the paired manager, so the current
     * playlist is read and written there rather than in this activity's fields.
     */
    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196302_f02ffaf5bf_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196302_f02ffaf5bf_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196302_f02ffaf5bf_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196302_f02ffaf5bf_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196302_f02ffaf5bf_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * Each call makes a new listener bound to this activity and the given item, so playTrackData
     * later receives the item that this load was started for.
     */
    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    /**
     * Returns null until onStatus receives one of the two kept ids, and later calls with other ids
     * never clear the stored string.
     */
    @Override
    String getStatusMessage() {
        return temporaryUriString;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new TrackInfoLoaded(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new TrackInfoFallback(this, item);
    }

    /**
     * Unlike the other two factories, the error handler captures no item, since it never touches
     * the info fields.
     */
    @Override
    Runnable createTrackInfoError() {
        return new TrackInfoError(this);
    }

    static void handleTrackData(final Audioplayer_1577196302_f02ffaf5bf activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196302_f02ffaf5bf activity) {
        activity.finishTrackInfoLookup();
    }

    /**
     * Passes the fields by position as title, artist, album, genre, comment and location. If a
     * caller skipped an assignment, setTrackInfo would get the previous track's value, or null on
     * first use.
     */
    static void applyTrackFields(final Audioplayer_1577196302_f02ffaf5bf activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre, activity.infoComment, activity.infoLocation);
    }

    static void prepareDialog(final Audioplayer_1577196302_f02ffaf5bf activity) {
        activity.resetTrackInfoDialog();
    }

    static final class LoadListener implements AudioResolver.Listener {
        final Audioplayer_1577196302_f02ffaf5bf activity;
        final AudioItem item;

        LoadListener(Audioplayer_1577196302_f02ffaf5bf activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onResolved(ResolvedAudio result) {
            // Passes the item and the resolved result to the outer activity.
            Audioplayer_1577196302_f02ffaf5bf.handleTrackData(this.activity, this.item, result);
        }

        @Override
        public final void onStatus(String temporaryUriString, int requestId) {
            // Only request ids -3 and -1 store the temporary URI. All other ids are ignored.
            if (requestId == -3 || requestId == -1) {
                this.activity.temporaryUriString = temporaryUriString;
            }
        }
    }

    static final class TrackInfoLoaded implements TrackInfoListener {
        final Audioplayer_1577196302_f02ffaf5bf activity;
        final AudioItem item;

        TrackInfoLoaded(Audioplayer_1577196302_f02ffaf5bf activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo result) {
            // Both dialog 3 and the lookup progress are cleared before any field changes, matching
            // the fallback path.
            this.activity.removeDialog(3);
            Audioplayer_1577196302_f02ffaf5bf.dismissProgress(this.activity);
            this.activity.infoTitle = this.item.title;
            // A null result blanks artist, album and genre instead of leaving the previous track's
            // values.
            if (result != null) {
                this.activity.infoArtist = result.artist;
                this.activity.infoAlbum = result.album;
                this.activity.infoGenre = result.genre;
            } else {
                this.activity.infoArtist = "";
                this.activity.infoAlbum = "";
                this.activity.infoGenre = "";
            }
            // The comment and location always come from the item, never from the result.
            this.activity.infoComment = "";
            this.activity.infoLocation = this.item.location;
            // Runs only after all six fields are assigned, so setTrackInfo never mixes this
            // track's values with an older one.
            Audioplayer_1577196302_f02ffaf5bf.applyTrackFields(this.activity);
            this.activity.trackInfoShown = true;
            Audioplayer_1577196302_f02ffaf5bf.prepareDialog(this.activity);
            // Every info field and trackInfoShown are set before dialog 2 is shown.
            this.activity.showDialog(2);
        }
    }

    static final class TrackInfoFallback implements Runnable {
        final Audioplayer_1577196302_f02ffaf5bf activity;
        final AudioItem item;

        TrackInfoFallback(Audioplayer_1577196302_f02ffaf5bf activity, AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run() {
            // For example, an item with title T and location L ends with title T, location L and
            // the other four fields empty, the same result as a null track info in the listener.
            this.activity.removeDialog(3);
            Audioplayer_1577196302_f02ffaf5bf.dismissProgress(this.activity);
            // Unlike the listener path, prepareDialog runs here before the fields are set.
            Audioplayer_1577196302_f02ffaf5bf.prepareDialog(this.activity);
            this.activity.infoTitle = this.item.title;
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
            this.activity.infoComment = "";
            this.activity.infoLocation = this.item.location;
            Audioplayer_1577196302_f02ffaf5bf.applyTrackFields(this.activity);
            this.activity.trackInfoShown = true;
            this.activity.showDialog(2);
        }
    }

    static final class TrackInfoError implements Runnable {
        final Audioplayer_1577196302_f02ffaf5bf activity;

        TrackInfoError(Audioplayer_1577196302_f02ffaf5bf activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            this.activity.removeDialog(3);
            // Dialog 3 is closed first, so it never stays up
            // alongside the toast.
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
