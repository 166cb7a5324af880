package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577197112_51599c58fa extends PlayerActivity {
    /** The message of the last failed track load. */
    String errorMessage;
    /** What the track info dialog shows. */
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoComment, trackInfoPath;
    boolean trackInfoReady;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577197112_51599c58fa_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577197112_51599c58fa_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577197112_51599c58fa_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577197112_51599c58fa_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577197112_51599c58fa_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new Audioplayer_1577197112_51599c58fa$16(this, item);
    }

    @Override
    String getStatusMessage() {
        return errorMessage;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new Audioplayer_1577197112_51599c58fa$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1577197112_51599c58fa$18(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1577197112_51599c58fa$19(this);
    }

    static void access$3300(final Audioplayer_1577197112_51599c58fa activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void access$5300(final Audioplayer_1577197112_51599c58fa activity) {
        activity.finishTrackInfoLookup();
    }

    static void access$5100(final Audioplayer_1577197112_51599c58fa activity) {
        activity.setTrackInfo(activity.trackInfoTitle, activity.trackInfoArtist, activity.trackInfoAlbum, activity.trackInfoYear, activity.trackInfoComment, activity.trackInfoPath);
    }

    static void access$5500(final Audioplayer_1577197112_51599c58fa activity) {
        activity.resetTrackInfoDialog();
    }
}
