package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196988_1d85b9d952 extends PlayerActivity {
    /** The message of the last failed track load. */
    String lastStatusMessage;
    /** What the track info dialog shows. */
    String dialogTitle, dialogArtist, dialogAlbum, dialogGenre, dialogComment, dialogPath;
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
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
        return Audioplayer_1577196988_1d85b9d952_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196988_1d85b9d952_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new Audioplayer_1577196988_1d85b9d952$16(this, item);
    }

    @Override
    String getStatusMessage() {
        return lastStatusMessage;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new Audioplayer_1577196988_1d85b9d952$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1577196988_1d85b9d952$18(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1577196988_1d85b9d952$19(this);
    }

    static void access$3300(final Audioplayer_1577196988_1d85b9d952 activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void access$5300(final Audioplayer_1577196988_1d85b9d952 activity) {
        activity.finishTrackInfoLookup();
    }

    static void access$5100(final Audioplayer_1577196988_1d85b9d952 activity) {
        activity.setTrackInfo(activity.dialogTitle, activity.dialogArtist, activity.dialogAlbum, activity.dialogGenre, activity.dialogComment, activity.dialogPath);
    }

    static void access$5500(final Audioplayer_1577196988_1d85b9d952 activity) {
        activity.resetTrackInfoDialog();
    }
}
