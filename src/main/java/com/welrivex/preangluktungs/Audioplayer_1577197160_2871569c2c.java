package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577197160_2871569c2c extends PlayerActivity {
    /** The message of the last failed track load. */
    String downloadMessage;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoComment, infoExtra, infoPath;
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577197160_2871569c2c_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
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
        return new Audioplayer_1577197160_2871569c2c$16(this, item);
    }

    @Override
    String getStatusMessage() {
        return downloadMessage;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new Audioplayer_1577197160_2871569c2c$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1577197160_2871569c2c$18(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1577197160_2871569c2c$19(this);
    }

    static void handleTrackData(final Audioplayer_1577197160_2871569c2c activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void finishTrackInfoRequest(final Audioplayer_1577197160_2871569c2c activity) {
        activity.finishTrackInfoLookup();
    }

    static void applyTrackInfo(final Audioplayer_1577197160_2871569c2c activity) {
        activity.setTrackInfo(activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoComment, activity.infoExtra, activity.infoPath);
    }

    static void prepareTrackInfoDialog(final Audioplayer_1577197160_2871569c2c activity) {
        activity.resetTrackInfoDialog();
    }
}
