/*
 * Connects a PlayerActivity subclass to Audioplayer_1577196913_f1a55886ae_PlaylistManager and
 * supplies the callbacks the base class asks for. The playlist and intent overrides pass straight
 * through to that manager's static methods. Each factory returns a small inner object that keeps a
 * reference back to this activity. Load callbacks send track data on to playTrackData, and they
 * keep the message of status codes -3 and -1 for getStatusMessage. Both track-info paths fill six
 * shared String fields, push them through setTrackInfo, set trackInfoLoaded and then show dialog
 * 2. The error path only removes dialog 3 and shows a toast.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196913_f1a55886ae extends PlayerActivity {
    /** The message of the last failed track load. */
    String downloadErrorMessage;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackSource;
    /**
     * Both the info callback and the fallback set this to true just before dialog 2 is shown, and
     * no code in this class sets it back to false.
     */
    boolean trackInfoLoaded;

    /**
     * Every override from here down to setCurrentPlaylist names the same manager class, so pairing
     * this screen with a different manager means changing all of them together.
     */
    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196913_f1a55886ae_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196913_f1a55886ae_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        // Passes this activity to the manager's static factory along with the file name, and that
        // factory builds the intent.
        return Audioplayer_1577196913_f1a55886ae_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // Playlist state is read and written only through the manager's static methods, and this
        // activity keeps no playlist field of its own.
        return Audioplayer_1577196913_f1a55886ae_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196913_f1a55886ae_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        // Each call makes a new listener bound to that item, so its result reaches playTrackData
        // with the item it was requested for.
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Stays null until onStatus receives code -3 or -1, and after that it holds the most
        // recent such message.
        return downloadErrorMessage;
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

    static void handleTrackData(final Audioplayer_1577196913_f1a55886ae activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196913_f1a55886ae activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577196913_f1a55886ae activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre, activity.trackComment, activity.trackSource);
    }

    static void prepareDialog(final Audioplayer_1577196913_f1a55886ae activity) {
        activity.resetTrackInfoDialog();
    }

    static final class LoadListener
    implements Downloader.DownloadListener
    {
        final Audioplayer_1577196913_f1a55886ae activity;
        final AudioItem item;

        LoadListener(Audioplayer_1577196913_f1a55886ae activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onResult(LoadResult result)
        {
            Audioplayer_1577196913_f1a55886ae.handleTrackData(activity, item, result);
        }

        @Override
        public final void onStatus(String message, int status)
        {
            // Only codes -3 and -1 store the message, and a later match replaces an earlier one.
            // Any other code, such as 0, leaves the field as it was.
            if ((status == -3) || (status == -1)) {
                activity.downloadErrorMessage = message;
            }
        }
    }

    static final class TrackInfoLoaded
    implements TrackInfoCallback
    {
        final Audioplayer_1577196913_f1a55886ae activity;
        final AudioItem item;

        TrackInfoLoaded(Audioplayer_1577196913_f1a55886ae activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo)
        {
            // Removes dialog 3 and finishes the lookup before any field is written, the same first
            // two steps the fallback takes.
            activity.removeDialog(3);
            Audioplayer_1577196913_f1a55886ae.dismissProgress(activity);
            activity.trackTitle = item.title;
            // When the info is null, artist, album and genre become empty strings instead of null,
            // so setTrackInfo gets strings on both branches.
            if (trackInfo != null)
            {
                activity.trackArtist = trackInfo.artist;
                activity.trackAlbum = trackInfo.album;
                activity.trackGenre = trackInfo.genre;
            }
            else
            {
                activity.trackArtist = "";
                activity.trackAlbum = "";
                activity.trackGenre = "";
            }
            activity.trackComment = "";
            activity.trackSource = item.source;
            // setTrackInfo receives the fields in the order title, artist, album, genre, comment,
            // source.
            Audioplayer_1577196913_f1a55886ae.applyTrackFields(activity);
            activity.trackInfoLoaded = true;
            // On this path resetTrackInfoDialog runs only after setTrackInfo and the flag are set,
            // right before dialog 2 is shown.
            Audioplayer_1577196913_f1a55886ae.prepareDialog(activity);
            activity.showDialog(2);
        }
    }

    /**
     * Used when no track info is available: takes title and source from the item and blanks every
     * other field. Unlike the info callback, prepareDialog runs here before the fields are filled.
     */
    static final class TrackInfoFallback
    implements Runnable
    {
        final Audioplayer_1577196913_f1a55886ae activity;
        final AudioItem item;

        TrackInfoFallback(Audioplayer_1577196913_f1a55886ae activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run()
        {
            activity.removeDialog(3);
            Audioplayer_1577196913_f1a55886ae.dismissProgress(activity);
            Audioplayer_1577196913_f1a55886ae.prepareDialog(activity);
            activity.trackTitle = item.title;
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
            activity.trackComment = "";
            activity.trackSource = item.source;
            Audioplayer_1577196913_f1a55886ae.applyTrackFields(activity);
            activity.trackInfoLoaded = true;
            activity.showDialog(2);
        }
    }

    /**
     * Failure path: closes dialog 3 and shows a toast.
     */
    static final class TrackInfoError
    implements Runnable
    {
        final Audioplayer_1577196913_f1a55886ae activity;

        TrackInfoError(Audioplayer_1577196913_f1a55886ae activity)
        {
            this.activity = activity;
        }

        @Override
        public final void run()
        {
            // Unlike the other two paths, this one does not call finishTrackInfoLookup and does
            // not touch the fields or the flag, so the values from the previous lookup remain.
            activity.removeDialog(3);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
