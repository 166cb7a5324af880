/*
 * Ties PlayerActivity to Audioplayer_1577196731_8bba4b4a7b_PlaylistManager and supplies the
 * objects the base class needs for loading tracks and showing track info. The factory overrides
 * return new ItemLoadCallback, ItemTrackInfoCallback, ShowPlayerRunnable and
 * TrackInfoErrorRunnable instances. Each is built with this activity and, for three of them, the
 * AudioItem. getStatusMessage returns downloadError, and the six track strings reach setTrackInfo
 * through applyTrackFields.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196731_8bba4b4a7b extends PlayerActivity {
    /** The message of the last failed track load. */
    String downloadError;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196731_8bba4b4a7b_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196731_8bba4b4a7b_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196731_8bba4b4a7b_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196731_8bba4b4a7b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196731_8bba4b4a7b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new ItemLoadCallback(this, item);
    }

    @Override
    String getStatusMessage() {
        return downloadError;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new ItemTrackInfoCallback(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new ShowPlayerRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new TrackInfoErrorRunnable(this);
    }

    /**
     * These static helpers let the callback classes call PlayerActivity methods on the activity
     * they hold.
     */
    static void handleTrackData(final Audioplayer_1577196731_8bba4b4a7b activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196731_8bba4b4a7b activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackFields(final Audioplayer_1577196731_8bba4b4a7b activity) {
        // Passes title, artist, album, genre, comment and description in that order. The fields
        // are read at call time, so they must be assigned first.
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre, activity.trackComment, activity.trackDescription);
    }

    static void prepareDialog(final Audioplayer_1577196731_8bba4b4a7b activity) {
        activity.resetTrackInfoDialog();
    }
}
