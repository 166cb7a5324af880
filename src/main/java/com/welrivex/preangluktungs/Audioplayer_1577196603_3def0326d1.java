/*
 * Connects a PlayerActivity subclass to Audioplayer_1577196603_3def0326d1_PlaylistManager and
 * supplies the callbacks the base class runs for track loading and for track info lookup. The
 * overrides give the base class the manager class, its action prefix, load intents and the current
 * playlist. They also return new nested listeners, each bound to this activity and, where needed,
 * one AudioItem. Those listeners write into the activity's fields (failedFilename for load status,
 * the six track strings and showTrackInfo for the info dialog) and then call into PlayerActivity
 * through the static helpers. The track strings must all be set before refreshTrackView, which
 * reads them together.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196603_3def0326d1 extends PlayerActivity {
    /** The message of the last failed track load. */
    String failedFilename;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackUrl;
    /**
     * Set to true by both TrackInfoLoaded and TrackInfoFallback just before dialog 2 is shown;
     * nothing in this class sets it back to false.
     */
    boolean showTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196603_3def0326d1_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196603_3def0326d1_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196603_3def0326d1_PlaylistManager.createLoadIntent(this, filename);
    }

    /**
     * Both playlist accessors delegate to static methods of the manager, and this activity keeps
     * no playlist field of its own.
     */
    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196603_3def0326d1_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196603_3def0326d1_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new LoadListener(this, item);
    }

    /**
     * Returns the filename that LoadListener last stored for status -1 or -3. It stays null until
     * such a status arrives, and later statuses with other codes do not clear it.
     */
    @Override
    String getStatusMessage() {
        return failedFilename;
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
     * These static helpers let the nested listeners call PlayerActivity methods on the activity
     * reference they were given.
     */
    static void applyTrackData(final Audioplayer_1577196603_3def0326d1 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void clearTrackInfo(final Audioplayer_1577196603_3def0326d1 activity) {
        activity.finishTrackInfoLookup();
    }

    /**
     * Passes the six fields in this order: title, artist, album, year, comment, url. Both info
     * callbacks assign every field first, so no value from an earlier track is passed on.
     */
    static void refreshTrackView(final Audioplayer_1577196603_3def0326d1 activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackYear, activity.trackComment, activity.trackUrl);
    }

    static void resetPlaybackView(final Audioplayer_1577196603_3def0326d1 activity) {
        activity.resetTrackInfoDialog();
    }

    /**
     * One instance is created per load by createLoadListener, so each loaded result is played for
     * the item that was captured at construction.
     */
    static final class LoadListener implements Downloader.DownloadListener
    {
        final Audioplayer_1577196603_3def0326d1 owner;
        final AudioItem item;

        LoadListener(Audioplayer_1577196603_3def0326d1 owner, AudioItem item)
        {
            this.owner = owner;
            this.item = item;
        }

        @Override
        public final void onLoaded(LoadResult loadResult)
        {
            Audioplayer_1577196603_3def0326d1.applyTrackData(owner, item, loadResult);
        }

        /**
         * Only codes -1 and -3 record the failed filename. All other codes are ignored.
         */
        @Override
        public final void onStatusChanged(String filename, int loadStatus)
        {
            switch (loadStatus) {
                case -1:
                case -3:
                    // For example, onStatusChanged("a.mp3", -3) sets failedFilename to "a.mp3",
                    // and a later call with status 0 leaves it as "a.mp3".
                    owner.failedFilename = filename;
                    break;
            }
        }
    }

    /**
     * Receives the result of the track info lookup for the item it was built with, and turns that
     * result into the contents of dialog 2.
     */
    static final class TrackInfoLoaded implements TrackInfoCallback
    {
        final Audioplayer_1577196603_3def0326d1 owner;
        final AudioItem item;

        TrackInfoLoaded(Audioplayer_1577196603_3def0326d1 owner, AudioItem item)
        {
            this.owner = owner;
            this.item = item;
        }

        /**
         * Dialog 3 is removed before dialog 2 is shown.
         */
        @Override
        public final void onTrackInfo(TrackInfo trackInfo)
        {
            owner.removeDialog(3);
            // clearTrackInfo calls finishTrackInfoLookup. It runs after dialog 3 is removed and
            // before any track field is written.
            Audioplayer_1577196603_3def0326d1.clearTrackInfo(owner);
            owner.trackTitle = item.title;
            // A null trackInfo blanks artist, album and year. The comment is always cleared, and the
            // title and url always come from the item.
            if (trackInfo != null) {
                owner.trackArtist = trackInfo.artist;
                owner.trackAlbum = trackInfo.album;
                owner.trackYear = trackInfo.year;
            }
            else {
                owner.trackArtist = "";
                owner.trackAlbum = "";
                owner.trackYear = "";
            }
            owner.trackComment = "";
            owner.trackUrl = item.url;

            // refreshTrackView reads all six fields at once, so it must come after the last
            // assignment above.
            Audioplayer_1577196603_3def0326d1.refreshTrackView(owner);
            owner.showTrackInfo = true;
            // resetTrackInfoDialog runs here after the fields have been passed to setTrackInfo and
            // showTrackInfo is set, and before showDialog(2).
            Audioplayer_1577196603_3def0326d1.resetPlaybackView(owner);
            owner.showDialog(2);
        }
    }

    static final class TrackInfoFallback implements Runnable
    {
        final Audioplayer_1577196603_3def0326d1 owner;
        final AudioItem item;

        TrackInfoFallback(Audioplayer_1577196603_3def0326d1 owner, AudioItem item)
        {
            this.owner = owner;
            this.item = item;
        }

        /**
         * Shows dialog 2 with only the item's title and url, leaving the other track fields empty.
         */
        @Override
        public final void run()
        {
            owner.removeDialog(3);
            Audioplayer_1577196603_3def0326d1.clearTrackInfo(owner);
            // Here the view is reset before the fields are filled, the reverse of TrackInfoLoaded.
            Audioplayer_1577196603_3def0326d1.resetPlaybackView(owner);
            owner.trackTitle = item.title;
            owner.trackArtist = "";
            owner.trackAlbum = "";
            owner.trackYear = "";
            owner.trackComment = "";
            owner.trackUrl = item.url;
            Audioplayer_1577196603_3def0326d1.refreshTrackView(owner);
            owner.showTrackInfo = true;
            owner.showDialog(2);
        }
    }

    /**
     * Used when the lookup fails. Unlike the other two track info paths, it does not call
     * clearTrackInfo.
     */
    static final class TrackInfoError implements Runnable
    {
        final Audioplayer_1577196603_3def0326d1 owner;

        TrackInfoError(Audioplayer_1577196603_3def0326d1 owner)
        {
            this.owner = owner;
        }

        /**
         * Drops dialog 3 and shows a long toast. No track fields change.
         */
        @Override
        public final void run()
        {
            owner.removeDialog(3);
            Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
