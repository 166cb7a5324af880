/*
 * Binds a PlayerActivity screen to its paired PlaylistManager and supplies the callbacks for
 * loading track data and for the track info dialog. Manager-related overrides only forward to that
 * manager's static methods, so the current playlist is read and written there. The static nested
 * callbacks keep an explicit activity reference and write its fields. A load error with code -3 or
 * -1 is stored for getStatusMessage. The info paths fill six strings, pass them to setTrackInfo
 * via applyTrackFields, set showTrackInfo and open dialog 2.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196345_447a8131fb extends PlayerActivity {
    /** The message of the last failed track load. */
    String trackDataError;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    /**
     * Set to true on both info paths right before dialog 2 opens, and never reset in this class.
     */
    boolean showTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196345_447a8131fb_PlaylistManager.class;
    }

    /**
     * Must come from the same manager class that getManagerClass returns.
     */
    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196345_447a8131fb_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196345_447a8131fb_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196345_447a8131fb_PlaylistManager.getCurrentPlaylist();
    }

    /**
     * Writes go through the same manager class that getCurrentPlaylist reads from.
     */
    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196345_447a8131fb_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    /**
     * Stays null until a load fails with code -3 or -1; a later successful load does not clear it.
     */
    @Override
    String getStatusMessage() {
        return trackDataError;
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
     * Forwards the loaded data to the inherited playTrackData, which the static nested classes can
     * only reach through an explicit activity.
     */
    static void handleTrackData(final Audioplayer_1577196345_447a8131fb activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196345_447a8131fb activity) {
        activity.finishTrackInfoLookup();
    }

    /**
     * Reads the fields as they are at call time, so each caller assigns all six first; genre fills
     * the fourth slot and description the sixth.
     */
    static void applyTrackFields(final Audioplayer_1577196345_447a8131fb activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre, activity.infoComment, activity.infoDescription);
    }

    static void prepareDialog(final Audioplayer_1577196345_447a8131fb activity) {
        activity.resetTrackInfoDialog();
    }

    /**
     * Callback for one item's track data. onLoaded passes the activity, item and data on to
     * handleTrackData.
     */
    static final class LoadListener implements TrackDataLoader.LoadCallback {
        final AudioItem item;
        final Audioplayer_1577196345_447a8131fb activity;

        LoadListener(Audioplayer_1577196345_447a8131fb activity,
                AudioItem audioItem) {
            this.activity = activity;
            this.item = audioItem;
        }

        @Override
        public void onLoaded(TrackData trackData) {
            // Uses the item fixed at construction, so the data is paired with the item this
            // listener was made for.
            Audioplayer_1577196345_447a8131fb.handleTrackData(this.activity, this.item, trackData);
        }

        @Override
        public void onError(String error, int errorCode) {
            // Only these error codes keep their message.
            if (errorCode == -3 || errorCode == -1) {
                // A failure with any other code keeps the previous message; for example, -1 then
                // -2 still reports the -1 text.
                this.activity.trackDataError = error;
            }
        }
    }

    static final class TrackInfoLoaded implements TrackInfoCallback {
        final AudioItem item;
        final Audioplayer_1577196345_447a8131fb activity;

        TrackInfoLoaded(Audioplayer_1577196345_447a8131fb activity,
                AudioItem audioItem) {
            this.activity = activity;
            this.item = audioItem;
        }

        @Override
        public void onTrackInfo(TrackInfo trackInfo) {
            // The lookup is over either way, so dialog 3 is removed and the lookup finished before
            // the fields are touched.
            this.activity.removeDialog(3);
            Audioplayer_1577196345_447a8131fb.dismissProgress(this.activity);
            this.activity.infoTitle = this.item.title;
            // Null means no details came back; the dialog still opens, with empty artist, album
            // and genre instead of null.
            if (trackInfo != null) {
                this.activity.infoArtist = trackInfo.artist;
                this.activity.infoAlbum = trackInfo.album;
                this.activity.infoGenre = trackInfo.genre;
            } else {
                this.activity.infoArtist = "";
                this.activity.infoAlbum = "";
                this.activity.infoGenre = "";
            }
            // Comment is always blank, and the description comes from the item, not the lookup.
            this.activity.infoComment = "";
            this.activity.infoDescription = this.item.description;
            Audioplayer_1577196345_447a8131fb.applyTrackFields(this.activity);
            this.activity.showTrackInfo = true;
            // Here prepareDialog runs after showTrackInfo is set.
            Audioplayer_1577196345_447a8131fb.prepareDialog(this.activity);
            this.activity.showDialog(2);
        }
    }

    /**
     * Opens the info dialog from the item alone, with no TrackInfo involved.
     */
    static final class TrackInfoFallback implements Runnable {
        final AudioItem item;
        final Audioplayer_1577196345_447a8131fb activity;

        TrackInfoFallback(Audioplayer_1577196345_447a8131fb activity,
                AudioItem audioItem) {
            this.activity = activity;
            this.item = audioItem;
        }

        @Override
        public void run() {
            this.activity.removeDialog(3);
            Audioplayer_1577196345_447a8131fb.dismissProgress(this.activity);
            // Here prepareDialog runs before the fields are filled and before showTrackInfo is set.
            Audioplayer_1577196345_447a8131fb.prepareDialog(this.activity);
            this.activity.infoTitle = this.item.title;
            // Blanked explicitly so values from an earlier track do not carry into this dialog.
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
            this.activity.infoComment = "";
            this.activity.infoDescription = this.item.description;
            Audioplayer_1577196345_447a8131fb.applyTrackFields(this.activity);
            this.activity.showTrackInfo = true;
            this.activity.showDialog(2);
        }
    }

    /**
     * Touches none of the info fields or showTrackInfo; it only closes dialog 3 and shows a long
     * toast.
     */
    static final class TrackInfoError implements Runnable {
        final Audioplayer_1577196345_447a8131fb activity;

        TrackInfoError(Audioplayer_1577196345_447a8131fb activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            this.activity.removeDialog(3);
            // Dialog 3 is removed before the toast appears.
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
