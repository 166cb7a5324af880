package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577197059_88c6175c08 extends PlayerActivity {
    /** The message of the last failed track load. */
    String errorMessage;
    /** What the track info dialog shows. */
    String trackUrl, artist, album, genre, comment, artworkUrl;
    boolean infoLoaded;

    @Override
    Class<?> getManagerClass() {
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
        return new Audioplayer_1577197059_88c6175c08$16(this, item);
    }

    @Override
    String getStatusMessage() {
        return errorMessage;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new Audioplayer_1577197059_88c6175c08$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1577197059_88c6175c08$18(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1577197059_88c6175c08$19(this);
    }

    static void handleTrackData(final Audioplayer_1577197059_88c6175c08 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void resetTrackState(final Audioplayer_1577197059_88c6175c08 activity) {
        activity.finishTrackInfoLookup();
    }

    static void refreshTrackDetails(final Audioplayer_1577197059_88c6175c08 activity) {
        activity.setTrackInfo(activity.trackUrl, activity.artist, activity.album, activity.genre, activity.comment, activity.artworkUrl);
    }

    static void hideProgress(final Audioplayer_1577197059_88c6175c08 activity) {
        activity.resetTrackInfoDialog();
    }
}
