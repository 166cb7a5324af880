/*
 * Binds a PlayerActivity subclass to Audioplayer_1577196988_1d85b9d952_PlaylistManager and hands
 * the base class the listener objects it needs. Playlist, prefix and intent requests are forwarded
 * to the manager's static methods. Each inner listener holds the owner activity and writes its
 * shared fields. A load result goes to playTrackData, while status codes -3 and -1 leave their
 * message in lastStatusMessage. The info and fallback paths fill the six dialog fields from the
 * item, and from TrackInfo when one arrives. They then call setTrackInfo, set showingTrackInfo and
 * show dialog 2, while the error path only removes dialog 3 and raises a toast.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196988_1d85b9d952 extends PlayerActivity {
    /** The message of the last failed track load. */
    String lastStatusMessage;
    /** What the track info dialog shows. */
    String dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogPath;
    /**
     * Set to true on both the success and the fallback path just before dialog 2 opens, and never
     * cleared in this class.
     */
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        // This override and the four after it must all name the same manager class for this
        // screen's playlist and intents to stay together.
        return Audioplayer_1577196988_1d85b9d952_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196988_1d85b9d952_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196988_1d85b9d952_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        // Reads go through the manager's static getter, so the playlist is shared through that
        // class rather than stored here.
        return Audioplayer_1577196988_1d85b9d952_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196988_1d85b9d952_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        // A fresh listener per item, so when the load completes playTrackData is called with the
        // item that started it.
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Returns null until a status with code -3 or -1 has been received.
        return lastStatusMessage;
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

    static void handleTrackData(final Audioplayer_1577196988_1d85b9d952 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196988_1d85b9d952 activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577196988_1d85b9d952 activity) {
        activity.setTrackInfo(activity.dialogTitle, activity.dialogArtist, activity.dialogAlbum, activity.dialogGenre, activity.dialogComment, activity.dialogPath);
    }

    static void prepareDialog(final Audioplayer_1577196988_1d85b9d952 activity) {
        activity.resetTrackInfoDialog();
    }

    static final class LoadListener
        implements Downloader.DownloadListener
    {
        final Audioplayer_1577196988_1d85b9d952 owner;
        final AudioItem item;

        LoadListener(Audioplayer_1577196988_1d85b9d952 owner, AudioItem item)
        {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onLoaded(LoadResult result)
        {
            Audioplayer_1577196988_1d85b9d952.handleTrackData(owner, item, result);
        }

        @Override
        public final void onStatus(String value, int code)
        {
            // The message is stored only for codes -3 and -1, and the newest one wins. For
            // example, a code of -2 is ignored and the previous message is kept.
            if (code == -3 || code == -1)
                owner.lastStatusMessage = value;
        }

    }

    static final class TrackInfoLoaded
        implements TrackInfoCallback
    {
        final Audioplayer_1577196988_1d85b9d952 owner;
        final AudioItem item;

        TrackInfoLoaded(Audioplayer_1577196988_1d85b9d952 owner, AudioItem item)
        {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo pTrackInfo)
        {
            // Dialog 3 goes first and the lookup is finished before the fields change, matching
            // the fallback's opening steps.
            owner.removeDialog(3);
            Audioplayer_1577196988_1d85b9d952.dismissProgress(owner);
            owner.dialogTitle = item.title;
            // A null TrackInfo blanks artist, album and genre to empty strings, so the dialog
            // never gets null for them from this callback.
            if (pTrackInfo != null)
            {
                owner.dialogArtist = pTrackInfo.artist;
                owner.dialogAlbum = pTrackInfo.album;
                owner.dialogGenre = pTrackInfo.genre;
            }
            else
            {
                owner.dialogArtist = "";
                owner.dialogAlbum = "";
                owner.dialogGenre = "";
            }
            owner.dialogComment = "";
            // The last setTrackInfo argument comes from item.path, and the comment slot is always
            // empty on this path.
            owner.dialogPath = item.path;
            Audioplayer_1577196988_1d85b9d952.applyTrackFields(owner);
            owner.showingTrackInfo = true;
            // The dialog reset comes after the fields are applied here, whereas the fallback does
            // it before filling them.
            Audioplayer_1577196988_1d85b9d952.prepareDialog(owner);
            owner.showDialog(2);
        }
    }

    static final class TrackInfoFallback
        implements Runnable
    {
        final Audioplayer_1577196988_1d85b9d952 owner;
        final AudioItem item;

        TrackInfoFallback(Audioplayer_1577196988_1d85b9d952 owner, AudioItem item)
        {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void run()
        {
            // Same steps as onTrackInfo with a null TrackInfo, except that resetTrackInfoDialog
            // runs before the fields are filled rather than after.
            owner.removeDialog(3);
            Audioplayer_1577196988_1d85b9d952.dismissProgress(owner);
            Audioplayer_1577196988_1d85b9d952.prepareDialog(owner);
            owner.dialogTitle = item.title;
            owner.dialogArtist = "";
            owner.dialogAlbum = "";
            owner.dialogGenre = "";
            owner.dialogComment = "";
            owner.dialogPath = item.path;
            Audioplayer_1577196988_1d85b9d952.applyTrackFields(owner);
            owner.showingTrackInfo = true;
            owner.showDialog(2);
        }
    }

    static final class TrackInfoError
        implements Runnable
    {
        final Audioplayer_1577196988_1d85b9d952 owner;

        TrackInfoError(Audioplayer_1577196988_1d85b9d952 owner)
        {
            this.owner = owner;
        }

        @Override
        public final void run()
        {
            // Only dialog 3 is removed, with no finishTrackInfoLookup call and no field change, so
            // showingTrackInfo and the dialog fields keep their earlier values.
            owner.removeDialog(3);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
