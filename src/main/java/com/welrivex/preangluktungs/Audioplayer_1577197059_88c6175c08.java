/*
 * Pairs a PlayerActivity subclass with Audioplayer_1577197059_88c6175c08_PlaylistManager and
 * builds the callback objects the base class requests. Manager-related overrides delegate to that
 * class's static methods. Every inner class keeps the outer activity and works on its fields. A
 * loaded TrackData is passed to playTrackData, and onError keeps the message for severities -3 and
 * -1. Both track-info paths set the six detail fields and apply them through refreshTrackDetails,
 * which calls setTrackInfo. They then set infoLoaded and open dialog 2, while TrackInfoError
 * removes dialog 3 and shows a toast.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;
import android.widget.Toast;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577197059_88c6175c08 extends PlayerActivity {
    /** The message of the last failed track load. */
    String errorMessage;
    /** What the track info dialog shows. */
    String trackUrl, artist, album, genre, comment, artworkUrl;
    /**
     * Becomes true on both the info and the fallback path right before dialog 2 is shown, and
     * nothing here resets it.
     */
    boolean infoLoaded;

    @Override
    Class<?> getManagerClass() {
        // The five overrides starting here all refer to the same manager class and must be changed
        // as a set.
        return Audioplayer_1577197059_88c6175c08_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577197059_88c6175c08_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577197059_88c6175c08_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577197059_88c6175c08_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577197059_88c6175c08_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        // Each call binds its own item, so the TrackData later handed to playTrackData is paired
        // with the right item.
        return new LoadListener(this, item);
    }

    @Override
    String getStatusMessage() {
        // Null until onError reports severity -3 or -1, and afterwards the last such message.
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

    static void handleTrackData(final Audioplayer_1577197059_88c6175c08 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    /**
     * This only calls finishTrackInfoLookup, and both track-info paths use it right after removing
     * dialog 3.
     */
    static void resetTrackState(final Audioplayer_1577197059_88c6175c08 activity) {
        activity.finishTrackInfoLookup();
    }

    static void refreshTrackDetails(final Audioplayer_1577197059_88c6175c08 activity) {
        activity.setTrackInfo(activity.trackUrl, activity.artist, activity.album, activity.genre, activity.comment, activity.artworkUrl);
    }

    /**
     * This only calls resetTrackInfoDialog. The info path calls it after the fields are applied,
     * and the fallback calls it before they are filled.
     */
    static void hideProgress(final Audioplayer_1577197059_88c6175c08 activity) {
        activity.resetTrackInfoDialog();
    }

    static final class LoadListener
            implements TrackDataLoader.LoadCallback
    {

        final AudioItem item;

        final Audioplayer_1577197059_88c6175c08 outer;

        LoadListener(Audioplayer_1577197059_88c6175c08 outer,
                final AudioItem item)
        {
            this.outer = outer;
            this.item = item;
        }

        @Override
        public final void onLoaded(TrackData trackData)
        {
            Audioplayer_1577197059_88c6175c08.handleTrackData(outer,item,trackData);
        }

        @Override
        public final void onError(String msg,int severity)
        {
            // Only severities -3 and -1 record the message, and a later match overwrites it. For
            // example, severity 1 leaves errorMessage as it was.
            if (severity == -3 || severity == -1)
            {
                outer.errorMessage = msg;
            }
        }
    }

    static final class TrackInfoLoaded
            implements TrackInfoCallback
    {

        final AudioItem item;

        final Audioplayer_1577197059_88c6175c08 outer;

        TrackInfoLoaded(Audioplayer_1577197059_88c6175c08 outer,
                final AudioItem item)
        {
            this.outer = outer;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo)
        {
            outer.removeDialog(3);
            Audioplayer_1577197059_88c6175c08.resetTrackState(outer);
            // item.url goes into the first setTrackInfo argument on both paths.
            outer.trackUrl = item.url;
            // Without TrackInfo, artist, album and genre are set to empty strings so that
            // setTrackInfo gets no nulls for them from here.
            if (trackInfo != null)
            {
                outer.artist = trackInfo.artist;
                outer.album = trackInfo.album;
                outer.genre = trackInfo.genre;
            }
            else
            {
                outer.artist = "";
                outer.album = "";
                outer.genre = "";
            }
            outer.comment = "";
            // comment is always blank here, and the last argument comes from item.artworkUrl.
            outer.artworkUrl = item.artworkUrl;
            Audioplayer_1577197059_88c6175c08.refreshTrackDetails(outer);
            outer.infoLoaded = true;
            // Reset of the dialog happens only after the fields are applied and infoLoaded is set,
            // just before dialog 2 opens.
            Audioplayer_1577197059_88c6175c08.hideProgress(outer);
            outer.showDialog(2);
        }
    }

    static final class TrackInfoFallback
            implements Runnable
    {

        final AudioItem item;

        final Audioplayer_1577197059_88c6175c08 outer;

        TrackInfoFallback(Audioplayer_1577197059_88c6175c08 outer,
                final AudioItem item)
        {
            this.outer = outer;
            this.item = item;
        }

        @Override
        public final void run()
        {
            outer.removeDialog(3);
            Audioplayer_1577197059_88c6175c08.resetTrackState(outer);
            // Here the dialog reset runs before the fields are written, and artist, album, genre
            // and comment are all blank.
            Audioplayer_1577197059_88c6175c08.hideProgress(outer);
            outer.trackUrl = item.url;
            outer.artist = "";
            outer.album = "";
            outer.genre = "";
            outer.comment = "";
            outer.artworkUrl = item.artworkUrl;
            Audioplayer_1577197059_88c6175c08.refreshTrackDetails(outer);
            outer.infoLoaded = true;
            outer.showDialog(2);
        }
    }

    static final class TrackInfoError
            implements Runnable
    {

        final Audioplayer_1577197059_88c6175c08 outer;

        TrackInfoError(
                Audioplayer_1577197059_88c6175c08 outer)
        {
            this.outer = outer;
        }

        @Override
        public final void run()
        {
            // Removes dialog 3 and shows the toast, but skips finishTrackInfoLookup and leaves the
            // fields and infoLoaded untouched.
            outer.removeDialog(3);
            Toast.makeText(outer,R.string.unable_to_get_track_info,Toast.LENGTH_LONG).show();
        }
    }
}
