/*
 * Pairs a PlayerActivity screen with its own PlaylistManager and provides the callbacks that
 * handle loaded track data and the track info dialog. Overrides about the manager just forward to
 * its static methods, including newLoadIntent for the load intent. The static nested callbacks
 * hold the activity as owner and write its fields. A load error in group -3 or -1 is stored for
 * getStatusMessage. Both info paths set six strings, apply them through setTrackInfo, set
 * trackInfoLoaded and open dialog 2.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196425_08f4b9bd1c extends PlayerActivity {
    /** The message of the last failed track load. */
    String lastErrorMessage;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackNotes, trackDescription;
    /**
     * Both info paths set this to true before dialog 2 opens; this class never sets it back.
     */
    boolean trackInfoLoaded;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix();
    }

    /**
     * The manager's factory here is named newLoadIntent; the override keeps the base class's name
     * createLoadIntent.
     */
    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.newLoadIntent(this, filename);
    }

    /**
     * Reading and writing the current playlist both go through the manager's static methods.
     */
    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    /**
     * Null until a load error of group -3 or -1 is seen, and not cleared by anything in this
     * class.
     */
    @Override
    String getStatusMessage() {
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

    static void handleTrackData(final Audioplayer_1577196425_08f4b9bd1c activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196425_08f4b9bd1c activity) {
        activity.finishTrackInfoLookup();
    }

    /**
     * Reads all six fields when called, so they must be assigned beforehand; trackNotes fills the
     * fifth slot.
     */
    static void applyTrackFields(final Audioplayer_1577196425_08f4b9bd1c activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre, activity.trackNotes, activity.trackDescription);
    }

    static void prepareDialog(final Audioplayer_1577196425_08f4b9bd1c activity) {
        activity.resetTrackInfoDialog();
    }

    static final class LoadListener implements
            Downloader.LoadCallback {
        /**
         * Kept explicitly because the static nested class has no outer instance.
         */
        final Audioplayer_1577196425_08f4b9bd1c owner;
        final AudioItem item;

        LoadListener(Audioplayer_1577196425_08f4b9bd1c owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onLoaded(TrackData data) {
            Audioplayer_1577196425_08f4b9bd1c.handleTrackData(owner, item, data);
        }

        @Override
        public final void onError(String errorMessage, int errorGroup) {
            // Other groups keep the earlier message; for example, -3 followed by -2 still reports
            // the -3 text.
            if (errorGroup == -3
                    || errorGroup == -1) {
                owner.lastErrorMessage = errorMessage;
            }
        }
    }

    static final class TrackInfoLoaded implements
            TrackInfoCallback {
        final Audioplayer_1577196425_08f4b9bd1c owner;
        final AudioItem item;

        TrackInfoLoaded(Audioplayer_1577196425_08f4b9bd1c owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
            // Dialog 3 is removed and the lookup finished before the result is inspected.
            owner.removeDialog(3);
            Audioplayer_1577196425_08f4b9bd1c.dismissProgress(owner);
            owner.trackTitle = item.title;
            // A null result still leads to the dialog; artist, album and genre become empty
            // strings, not null.
            if (info != null ) {
                owner.trackArtist = info.artist;
                owner.trackAlbum = info.album;
                owner.trackGenre = info.genre;
            } else {
                owner.trackArtist = "";
                owner.trackAlbum = "";
                owner.trackGenre = "";
            }
            // Notes are always blank on this path; the description comes from the item.
            owner.trackNotes = "";
            owner.trackDescription = item.description;
            Audioplayer_1577196425_08f4b9bd1c.applyTrackFields(owner);
            // Set before prepareDialog runs and dialog 2 is shown. In the Runnable variant, prepareDialog
            // runs before the fields are filled.
            owner.trackInfoLoaded = true;
            Audioplayer_1577196425_08f4b9bd1c.prepareDialog(owner);
            owner.showDialog(2);
        };
    }

    static final class TrackInfoFallback implements Runnable {
        final Audioplayer_1577196425_08f4b9bd1c owner;
        final AudioItem item;

        TrackInfoFallback(Audioplayer_1577196425_08f4b9bd1c owner, AudioItem item) {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            Audioplayer_1577196425_08f4b9bd1c.dismissProgress(owner);
            Audioplayer_1577196425_08f4b9bd1c.prepareDialog(owner);
            owner.trackTitle = item.title;
            // Blanked explicitly so nothing from an earlier track stays in the dialog.
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackGenre = "";
            owner.trackNotes = "";
            owner.trackDescription = item.description;
            Audioplayer_1577196425_08f4b9bd1c.applyTrackFields(owner);
            owner.trackInfoLoaded = true;
            owner.showDialog(2);
        }
    }

    /**
     * Leaves the info fields and trackInfoLoaded as they were; only dialog 3 closes and a toast
     * appears.
     */
    static final class TrackInfoError implements Runnable {
        final Audioplayer_1577196425_08f4b9bd1c owner;

        TrackInfoError(Audioplayer_1577196425_08f4b9bd1c owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            owner.removeDialog(3);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
