/*
 * Binds PlayerActivity to Audioplayer_1577196690_2c23cea69f_PlaylistManager and builds the
 * per-item callbacks that the base class uses to load track data and show track info. Each
 * override either delegates to a static manager method or returns a new nested object. That object
 * holds this activity and, where needed, the AudioItem. Load status strings are stored in
 * trackLocation, which getStatusMessage returns. The info callbacks fill the six info fields, pass
 * them on through applyTrackFields, set trackInfoLoaded and show dialog 2. The static helpers are
 * how the nested classes reach PlayerActivity methods.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196690_2c23cea69f extends PlayerActivity {
    /** The message of the last failed track load. */
    String trackLocation;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    /**
     * Set to true by both TrackInfoLoaded and TrackInfoFallback, so it is true after the fallback
     * as well, even though no lookup result arrived there; nothing here resets it.
     */
    boolean trackInfoLoaded;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196690_2c23cea69f_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196690_2c23cea69f_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        // The manager's factory method is named newLoadIntent, while this override keeps the base
        // class's name, createLoadIntent.
        return Audioplayer_1577196690_2c23cea69f_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196690_2c23cea69f_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196690_2c23cea69f_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Returns the last string that LoadListener.onStatus stored for code -3 or -1, or null if
        // no such status has arrived yet.
        return trackLocation;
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

    static void handleTrackData(final Audioplayer_1577196690_2c23cea69f activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196690_2c23cea69f activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577196690_2c23cea69f activity) {
        // The arguments go in this order: title, artist, album, genre, comment, description. Both
        // info callbacks set all six fields before calling this.
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre, activity.infoComment, activity.infoDescription);
    }

    static void prepareDialog(final Audioplayer_1577196690_2c23cea69f activity) {
        activity.resetTrackInfoDialog();
    }

    /**
     * One instance is created per load by createLoadListener. val$ti is the AudioItem that the
     * loaded data is played for.
     */
    static final class LoadListener implements TrackLoader.LoadCallback {

        final Audioplayer_1577196690_2c23cea69f activity;
        final AudioItem val$ti;

        LoadListener(Audioplayer_1577196690_2c23cea69f mediaplayer, AudioItem audioitem) {
            this.activity = mediaplayer;
            this.val$ti = audioitem;
        }

        @Override
        public final void onLoaded(TrackData trackdata) {
            // The data is always played for the item captured at construction, not for an item
            // looked up when the callback runs.
            Audioplayer_1577196690_2c23cea69f.handleTrackData(activity, val$ti, trackdata);
        }

        @Override
        public final void onStatus(String s, int i) {
            // Only status codes -3 and -1 store the string as trackLocation; all other codes are
            // ignored.
            if (i == -3 || i == -1)
                activity.trackLocation = s;
        }
    }

    /**
     * Handles the lookup result for val$ti and shows it in dialog 2.
     */
    static final class TrackInfoLoaded implements TrackInfoCallback {

        final Audioplayer_1577196690_2c23cea69f activity;
        final AudioItem val$ti;

        TrackInfoLoaded(Audioplayer_1577196690_2c23cea69f mediaplayer, AudioItem audioitem) {
            this.activity = mediaplayer;
            this.val$ti = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackinfo) {
            // Dialog 3 is removed and finishTrackInfoLookup runs before any info field changes.
            activity.removeDialog(3);
            Audioplayer_1577196690_2c23cea69f.dismissProgress(activity);
            activity.infoTitle = val$ti.title;
            // A null trackinfo leaves artist, album and genre as empty strings, so these fields are
            // never null.
            if(trackinfo != null) {
                activity.infoArtist = trackinfo.artist;
                activity.infoAlbum = trackinfo.album;
                activity.infoGenre = trackinfo.genre;
            } else {
                activity.infoArtist = "";
                activity.infoAlbum = "";
                activity.infoGenre = "";
            }
            // infoComment is cleared even when trackinfo is non-null, and infoDescription comes
            // from the item, not from trackinfo.
            activity.infoComment = "";
            activity.infoDescription = val$ti.description;
            Audioplayer_1577196690_2c23cea69f.applyTrackFields(activity);
            // Set before showDialog(2), so the dialog is built with trackInfoLoaded already true.
            activity.trackInfoLoaded = true;
            // resetTrackInfoDialog runs after the fields are applied and the flag is set, and
            // before the dialog is shown.
            Audioplayer_1577196690_2c23cea69f.prepareDialog(activity);
            activity.showDialog(2);
        }
    }

    /**
     * Runs when no track info is available. The dialog is still shown, with only the title and
     * description filled.
     */
    static final class TrackInfoFallback implements Runnable {

        final Audioplayer_1577196690_2c23cea69f activity;
        final AudioItem val$ti;

        TrackInfoFallback(Audioplayer_1577196690_2c23cea69f mediaplayer, AudioItem audioitem) {
            this.activity = mediaplayer;
            this.val$ti = audioitem;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            Audioplayer_1577196690_2c23cea69f.dismissProgress(activity);
            // Here resetTrackInfoDialog runs before the fields are filled, the reverse of
            // TrackInfoLoaded. applyTrackFields still passes on the new values afterwards.
            Audioplayer_1577196690_2c23cea69f.prepareDialog(activity);
            activity.infoTitle = val$ti.title;
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoGenre = "";
            activity.infoComment = "";
            activity.infoDescription = val$ti.description;
            Audioplayer_1577196690_2c23cea69f.applyTrackFields(activity);
            activity.trackInfoLoaded = true;
            activity.showDialog(2);
        }
    }

    /**
     * Runs when the lookup fails. It skips finishTrackInfoLookup and leaves all info fields and
     * trackInfoLoaded as they were.
     */
    static final class TrackInfoError implements Runnable {

        final Audioplayer_1577196690_2c23cea69f activity;

        TrackInfoError(Audioplayer_1577196690_2c23cea69f postwrappedactivity) {
            this.activity = postwrappedactivity;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed before the toast shows.
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
