/*
 * Binds the PlayerActivity hooks to the paired PlaylistManager class by forwarding the manager
 * class, action prefix, load intent and current playlist to its static members. The factory
 * methods hand this activity, and the item where one is given, to TrackLoadCallback,
 * TrackInfoLoadedCallback, DefaultTrackInfoRunnable and TrackInfoErrorRunnable. The static helpers
 * give those handlers access to playTrackData, finishTrackInfoLookup, setTrackInfo and
 * resetTrackInfoDialog.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196466_69b18b7a15 extends PlayerActivity {
    /** The message of the last failed track load. */
    String loadErrorMessage;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoFileName, infoUri;
    boolean trackInfoReady;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196466_69b18b7a15_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196466_69b18b7a15_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196466_69b18b7a15_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196466_69b18b7a15_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196466_69b18b7a15_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new TrackLoadCallback(this, item);
    }

    /**
     * Returns loadErrorMessage as it stands, which is null until something assigns it.
     */
    @Override
    String getStatusMessage() {
        return loadErrorMessage;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new TrackInfoLoadedCallback(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new DefaultTrackInfoRunnable(this, item);
    }

    /**
     * Only the error factory takes no item.
     */
    @Override
    Runnable createTrackInfoError() {
        return new TrackInfoErrorRunnable(this);
    }

    static void handleTrackData(final Audioplayer_1577196466_69b18b7a15 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void dismissProgress(final Audioplayer_1577196466_69b18b7a15 activity) {
        activity.finishTrackInfoLookup();
    }

    /**
     * The six fields go to setTrackInfo by position as title, artist, album, genre, file name and
     * URI, so each must be assigned before this is called.
     */
    static void applyTrackFields(final Audioplayer_1577196466_69b18b7a15 activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre, activity.infoFileName, activity.infoUri);
    }

    static void prepareDialog(final Audioplayer_1577196466_69b18b7a15 activity) {
        activity.resetTrackInfoDialog();
    }
}
