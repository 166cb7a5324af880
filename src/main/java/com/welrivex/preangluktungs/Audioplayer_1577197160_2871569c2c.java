/*
 * Joins a PlayerActivity subclass to Audioplayer_1577197160_2871569c2c_PlaylistManager and
 * provides the listeners the base class asks for. Prefix, intent and playlist access go through
 * that manager's static getPrefix, createLoadIntent, getLoadedPlaylist and setLoadedPlaylist. Each
 * inner class keeps the activity and writes its fields. Track data from the downloader goes to
 * playTrackData, and status codes -3 and -1 leave their message in downloadMessage. The info and
 * fallback paths fill six info fields, pass them to setTrackInfo, set showingTrackInfo and show
 * dialog 2. The error path only removes dialog 3 and shows a toast.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577197160_2871569c2c extends PlayerActivity {
    /** The message of the last failed track load. */
    String downloadMessage;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoComment, infoExtra, infoPath;
    /**
     * Set to true just before dialog 2 on both the info and the fallback path, and not reset
     * anywhere in this class.
     */
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577197160_2871569c2c_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        // Unlike sibling screens, this manager's prefix and playlist accessors are getPrefix,
        // getLoadedPlaylist and setLoadedPlaylist.
        return Audioplayer_1577197160_2871569c2c_PlaylistManager.getPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577197160_2871569c2c_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577197160_2871569c2c_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577197160_2871569c2c_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        // A new listener per request captures the item, so playTrackData receives the item that
        // asked for the data.
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Null until onStatus sees code -3 or -1, then the latest such message.
        return downloadMessage;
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

    static void handleTrackData(final Audioplayer_1577197160_2871569c2c activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void finishTrackInfoRequest(final Audioplayer_1577197160_2871569c2c activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackInfo(final Audioplayer_1577197160_2871569c2c activity) {
        // The arguments go in the order title, artist, album, comment, extra, path, so the fourth
        // argument is the comment from TrackInfo and the fifth is always blank.
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoComment, activity.infoExtra, activity.infoPath);
    }

    static void prepareTrackInfoDialog(final Audioplayer_1577197160_2871569c2c activity) {
        activity.resetTrackInfoDialog();
    }

    static final class LoadListener implements TrackDownloader.DownloadListener {
        final AudioItem item;
        final Audioplayer_1577197160_2871569c2c activity;

        LoadListener(Audioplayer_1577197160_2871569c2c activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackData(TrackData trackData)
        {
            Audioplayer_1577197160_2871569c2c.handleTrackData(activity, item, trackData);
        }

        @Override
        public final void onStatus(String message, int code)
        {
            // only these two codes carry a message to keep
            if(code == -3 || code == -1)
                activity.downloadMessage = message;
        }
    }

    static final class TrackInfoLoaded implements TrackInfoCallback {
        final AudioItem item;
        final Audioplayer_1577197160_2871569c2c activity;

        TrackInfoLoaded(Audioplayer_1577197160_2871569c2c activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo)
        {
            // Dialog 3 is removed and the lookup finished before the fields are set, as in the
            // fallback.
            activity.removeDialog(3);
            Audioplayer_1577197160_2871569c2c.finishTrackInfoRequest(activity);
            activity.infoTitle = item.title;
            // A non-null TrackInfo supplies artist, album and comment. A null one turns all three
            // into empty strings rather than null.
            if(trackInfo != null)
            {
                activity.infoArtist = trackInfo.artist;
                activity.infoAlbum = trackInfo.album;
                activity.infoComment = trackInfo.comment;
            } else
            {
                activity.infoArtist = "";
                activity.infoAlbum = "";
                activity.infoComment = "";
            }
            // infoExtra is blank on every path, and infoPath always comes from item.path.
            activity.infoExtra = "";
            activity.infoPath = item.path;
            Audioplayer_1577197160_2871569c2c.applyTrackInfo(activity);
            activity.showingTrackInfo = true;
            // The dialog is reset only after the fields are applied and the flag is set, right
            // before dialog 2 opens.
            Audioplayer_1577197160_2871569c2c.prepareTrackInfoDialog(activity);
            activity.showDialog(2);
        }
    }

    static final class TrackInfoFallback
        implements Runnable
    {

        final AudioItem item;
        final Audioplayer_1577197160_2871569c2c activity;

        TrackInfoFallback(Audioplayer_1577197160_2871569c2c activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run()
        {
            activity.removeDialog(3);
            Audioplayer_1577197160_2871569c2c.finishTrackInfoRequest(activity);
            // Here the dialog is reset before the fields are filled, and artist, album, comment
            // and extra are all blank.
            Audioplayer_1577197160_2871569c2c.prepareTrackInfoDialog(activity);
            activity.infoTitle = item.title;
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoComment = "";
            activity.infoExtra = "";
            activity.infoPath = item.path;
            Audioplayer_1577197160_2871569c2c.applyTrackInfo(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }

    static final class TrackInfoError
        implements Runnable
    {

        final Audioplayer_1577197160_2871569c2c activity;

        TrackInfoError(Audioplayer_1577197160_2871569c2c activity)
        {
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            // Only dialog 3 is removed and a toast is shown. finishTrackInfoLookup is not called,
            // and the info fields and flag keep their previous values.
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
