/*
 * Binds a PlayerActivity subclass to Audioplayer_1577197222_c9bdf8290e_PlaylistManager and
 * provides the callbacks it creates for track loads and track-info lookups. The overrides delegate
 * the playlist, the action prefix and load intents to the manager's static methods. Each factory
 * returns a new nested object holding this activity as outer and, except for the error Runnable,
 * one AudioItem. LoadListener records failure text in lastMessage, which getStatusMessage returns.
 * The track-info callbacks fill the six info strings, push them to setTrackInfo through
 * applyTrackFields, set showingTrackInfo and show dialog 2.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577197222_c9bdf8290e extends PlayerActivity {
    /** The message of the last failed track load. */
    String lastMessage;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    /**
     * Set to true by both the metadata callback and the fallback before dialog 2 is shown; no code
     * in this class resets it.
     */
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        // Returns the manager's class object rather than an instance; every call into that manager
        // in this class is static.
        return Audioplayer_1577197222_c9bdf8290e_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577197222_c9bdf8290e_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577197222_c9bdf8290e_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // No activity is passed, so the playlist is read from the manager and not from a field of
        // this instance.
        return Audioplayer_1577197222_c9bdf8290e_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577197222_c9bdf8290e_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        // A new listener for each load keeps each result paired with the item that was requested,
        // even when loads overlap.
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Null until LoadListener sees status -3 or -1, and not cleared by a later successful
        // load.
        return lastMessage;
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
     * Called by LoadListener.onLoaded with the TrackData that Downloader.LoadCallback.loaded built
     * from the file path.
     */
    static void handleTrackData(final Audioplayer_1577197222_c9bdf8290e activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577197222_c9bdf8290e activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577197222_c9bdf8290e activity) {
        // Passes the six fields in a fixed order, with genre fourth and comment fifth, so each
        // field must be assigned before this call.
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre, activity.infoComment, activity.infoPath);
    }

    static void prepareDialog(final Audioplayer_1577197222_c9bdf8290e activity) {
        activity.resetTrackInfoDialog();
    }

    /**
     * Load callback for one AudioItem. Loaded track data is passed to the outer activity together with
     * that item.
     */
    static final class LoadListener
        implements Downloader.LoadCallback
    {

        /**
         * super() only runs Object's constructor; the two final fields declared at the bottom of
         * the class are assigned here.
         */
        LoadListener(Audioplayer_1577197222_c9bdf8290e audioplayer_1577197222_c9bdf8290e, AudioItem audioitem)
        {
            super();
            outer = audioplayer_1577197222_c9bdf8290e;
            item = audioitem;
        }

        @Override
        public final void onLoaded(TrackData trackdata)
        {
            Audioplayer_1577197222_c9bdf8290e.handleTrackData(outer, item, trackdata);
        }

        // Only the messages for codes -3 and -1 are kept
        @Override
        public final void onMessage(String s, int i)
        {
            // Downloader.LoadCallback.failed calls onStatusChanged, onError and onMessage in turn;
            // only onMessage is overridden here, so each failure is checked once.
            if(i == -3 || i == -1)
                outer.lastMessage = s;
        }

        /**
         * Declared after the methods, but as final fields they are still set once in the
         * constructor and never reassigned.
         */
        final AudioItem item;
        final Audioplayer_1577197222_c9bdf8290e outer;
    }

    static final class TrackInfoLoaded
        implements TrackInfoCallback
    {

        TrackInfoLoaded(Audioplayer_1577197222_c9bdf8290e audioplayer_1577197222_c9bdf8290e, AudioItem audioitem)
        {
            super();
            outer = audioplayer_1577197222_c9bdf8290e;
            item = audioitem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackinfo)
        {
            // Dialog 3 is removed before dialog 2 is shown. Missing track info leaves artist, album
            // and genre as empty strings.
            outer.removeDialog(3);
            Audioplayer_1577197222_c9bdf8290e.dismissProgress(outer);
            // The title always comes from the AudioItem, never from TrackInfo.
            outer.infoTitle = item.title;
            if(trackinfo != null)
            {
                outer.infoArtist = trackinfo.artist;
                outer.infoAlbum = trackinfo.album;
                // Genre fills the fourth slot passed to setTrackInfo, where another player screen
                // passes the year.
                outer.infoGenre = trackinfo.genre;
            } else
            {
                outer.infoArtist = "";
                outer.infoAlbum = "";
                outer.infoGenre = "";
            }
            // Comment is always cleared, since TrackInfo does not supply one.
            outer.infoComment = "";
            outer.infoPath = item.path;
            Audioplayer_1577197222_c9bdf8290e.applyTrackFields(outer);
            // Set after applyTrackFields has run, so the fields are already filled when the flag
            // becomes true.
            outer.showingTrackInfo = true;
            // Runs after showingTrackInfo is set, unlike the fallback Runnable, which calls it before
            // filling the fields.
            Audioplayer_1577197222_c9bdf8290e.prepareDialog(outer);
            outer.showDialog(2);
        }

        final AudioItem item;
        final Audioplayer_1577197222_c9bdf8290e outer;
    }

    static final class TrackInfoFallback
        implements Runnable
    {

        TrackInfoFallback(Audioplayer_1577197222_c9bdf8290e audioplayer_1577197222_c9bdf8290e, AudioItem audioitem)
        {
            super();
            outer = audioplayer_1577197222_c9bdf8290e;
            item = audioitem;
        }

        @Override
        public final void run()
        {
            // Same steps as a null TrackInfo result in TrackInfoLoaded: the title and path come
            // from the item and the four other fields are empty strings.
            outer.removeDialog(3);
            Audioplayer_1577197222_c9bdf8290e.dismissProgress(outer);
            // Called here before the fields are set and before showingTrackInfo becomes true.
            Audioplayer_1577197222_c9bdf8290e.prepareDialog(outer);
            outer.infoTitle = item.title;
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
            outer.infoComment = "";
            outer.infoPath = item.path;
            Audioplayer_1577197222_c9bdf8290e.applyTrackFields(outer);
            // Set just before dialog 2 is shown, as in the metadata callback.
            outer.showingTrackInfo = true;
            outer.showDialog(2);
        }

        final AudioItem item;
        final Audioplayer_1577197222_c9bdf8290e outer;
    }

    /**
     * Holds no AudioItem, because on error it leaves every info field and showingTrackInfo
     * unchanged.
     */
    static final class TrackInfoError
        implements Runnable
    {

        TrackInfoError(Audioplayer_1577197222_c9bdf8290e audioplayer_1577197222_c9bdf8290e)
        {
            super();
            outer = audioplayer_1577197222_c9bdf8290e;
        }

        @Override
        public final void run()
        {
            // Dialog 3 is removed before the toast appears, and dialog 2 is not shown.
            outer.removeDialog(3);
            Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        final Audioplayer_1577197222_c9bdf8290e outer;
    }
}
