/*
 * Connects a PlayerActivity screen to its paired PlaylistManager class and builds the callbacks
 * for loading track data and for the track info dialog. The manager overrides only forward to
 * static methods of that manager, so the current playlist is read and written there. The nested
 * callbacks are static classes that hold the activity explicitly and write into its fields. A load
 * status of -3 or -1 stores its message for getStatusMessage. The info paths fill six strings,
 * pass them to setTrackInfo through applyTrackFields, set showingTrackInfo and show dialog 2.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196222_0acacae8fb extends PlayerActivity {
    /** The message of the last failed track load. */
    String errorMessage;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackUrl;
    /**
     * Both track info paths set this to true just before dialog 2 is shown; nothing in this class
     * sets it back to false.
     */
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196222_0acacae8fb_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196222_0acacae8fb_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196222_0acacae8fb_PlaylistManager.createLoadIntent(this, filename);
    }

    /**
     * Reads and writes of the current playlist both go through the manager's static methods, not a
     * field of this activity.
     */
    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196222_0acacae8fb_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196222_0acacae8fb_PlaylistManager.setCurrentPlaylist(playlist);
    }

    /**
     * Each call makes a new listener bound to this activity and the given item, so each load
     * reports against its own item.
     */
    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    /**
     * Returns what LoadListener.onStatus last stored: null until a status of -3 or -1 arrives, and
     * nothing here clears it after a later success.
     */
    @Override
    String getStatusMessage() {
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
     * These static helpers let the static nested classes, which have no outer instance, call the
     * activity's inherited methods.
     */
    static void handleTrackData(final Audioplayer_1577196222_0acacae8fb activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196222_0acacae8fb activity) {
        activity.finishTrackInfoLookup();
    }

    /**
     * Reads the six fields at call time, so every caller assigns all of them first; the argument
     * order decides which field lands in which slot.
     */
    static void applyTrackFields(final Audioplayer_1577196222_0acacae8fb activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackYear, activity.trackComment, activity.trackUrl);
    }

    static void prepareDialog(final Audioplayer_1577196222_0acacae8fb activity) {
        activity.resetTrackInfoDialog();
    }

    static final class LoadListener
        implements Downloader.DownloadListener
    {
        final Audioplayer_1577196222_0acacae8fb audioplayer;
        final AudioItem item;

        LoadListener(Audioplayer_1577196222_0acacae8fb audioplayer, AudioItem item)
        {
            this.audioplayer = audioplayer;
            this.item = item;
        }

        @Override
        public final void onLoaded(LoadResult result)
        {
            // Passes the captured item along with the load result to handleTrackData.
            Audioplayer_1577196222_0acacae8fb.handleTrackData(audioplayer, item, result);
        }

        @Override
        public final void onStatus(String message, int status)
        {
            // Other statuses leave errorMessage as it was; for example, a -1 followed by a status
            // of 0 still reports the -1 message.
            if ((status == -3) || (status == -1)) {
                audioplayer.errorMessage = message;
            }
        }
    }

    static final class TrackInfoLoaded
        implements TrackInfoCallback
    {
        final Audioplayer_1577196222_0acacae8fb audioplayer;
        final AudioItem item;

        TrackInfoLoaded(Audioplayer_1577196222_0acacae8fb audioplayer, AudioItem item)
        {
            this.audioplayer = audioplayer;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo)
        {
            // Dialog 3 goes and the lookup is finished first, whatever the lookup returned.
            audioplayer.removeDialog(3);
            Audioplayer_1577196222_0acacae8fb.dismissProgress(audioplayer);
            audioplayer.trackTitle = item.title;
            // A null result still opens the dialog, with empty strings in place of artist, album
            // and year so no value from an earlier track stays behind.
            if (trackInfo != null)
            {
                audioplayer.trackArtist = trackInfo.artist;
                audioplayer.trackAlbum = trackInfo.album;
                audioplayer.trackYear = trackInfo.year;
            }
            else
            {
                audioplayer.trackArtist = "";
                audioplayer.trackAlbum = "";
                audioplayer.trackYear = "";
            }
            // The comment is always blank here, and the URL is taken from the item rather than
            // from the lookup result.
            audioplayer.trackComment = "";
            audioplayer.trackUrl = item.url;
            Audioplayer_1577196222_0acacae8fb.applyTrackFields(audioplayer);
            audioplayer.showingTrackInfo = true;
            Audioplayer_1577196222_0acacae8fb.prepareDialog(audioplayer);
            audioplayer.showDialog(2);
        }
    }

    static final class TrackInfoFallback
        implements Runnable
    {
        final Audioplayer_1577196222_0acacae8fb audioplayer;
        final AudioItem item;

        TrackInfoFallback(Audioplayer_1577196222_0acacae8fb audioplayer, AudioItem item)
        {
            this.audioplayer = audioplayer;
            this.item = item;
        }

        @Override
        public final void run()
        {
            // Same end state as a null track info, except that prepareDialog runs before the fields are set.
            audioplayer.removeDialog(3);
            Audioplayer_1577196222_0acacae8fb.dismissProgress(audioplayer);
            Audioplayer_1577196222_0acacae8fb.prepareDialog(audioplayer);
            audioplayer.trackTitle = item.title;
            // Blanking these rather than skipping them keeps fields from a previous track out of
            // the dialog.
            audioplayer.trackArtist = "";
            audioplayer.trackAlbum = "";
            audioplayer.trackYear = "";
            audioplayer.trackComment = "";
            audioplayer.trackUrl = item.url;
            Audioplayer_1577196222_0acacae8fb.applyTrackFields(audioplayer);
            audioplayer.showingTrackInfo = true;
            audioplayer.showDialog(2);
        }
    }

    /**
     * Leaves the track fields and showingTrackInfo untouched; only dialog 3 and a toast are
     * involved.
     */
    static final class TrackInfoError
        implements Runnable
    {
        final Audioplayer_1577196222_0acacae8fb audioplayer;

        TrackInfoError(Audioplayer_1577196222_0acacae8fb audioplayer)
        {
            this.audioplayer = audioplayer;
        }

        @Override
        public final void run()
        {
            audioplayer.removeDialog(3);
            // Dialog 3 is removed first.
            Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
