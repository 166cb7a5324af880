package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196603_3def0326d1 extends PlayerActivity {
    /** The message of the last failed track load. */
    String failedFilename;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackUrl;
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
        return new Audioplayer_1577196603_3def0326d1$16(this, item);
    }

    @Override
    String getStatusMessage() {
        return failedFilename;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new Audioplayer_1577196603_3def0326d1$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1577196603_3def0326d1$18(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1577196603_3def0326d1$19(this);
    }

    static void applyTrackData(final Audioplayer_1577196603_3def0326d1 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void clearTrackInfo(final Audioplayer_1577196603_3def0326d1 activity) {
        activity.finishTrackInfoLookup();
    }

    static void refreshTrackView(final Audioplayer_1577196603_3def0326d1 activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackYear, activity.trackComment, activity.trackUrl);
    }

    static void resetPlaybackView(final Audioplayer_1577196603_3def0326d1 activity) {
        activity.resetTrackInfoDialog();
    }
}
