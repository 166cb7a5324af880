package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196913_f1a55886ae extends PlayerActivity {
    /** The message of the last failed track load. */
    String downloadErrorMessage;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackSource;
    boolean trackInfoLoaded;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196913_f1a55886ae_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196913_f1a55886ae_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196913_f1a55886ae_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196913_f1a55886ae_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196913_f1a55886ae_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new Audioplayer_1577196913_f1a55886ae$16(this, item);
    }

    @Override
    String getStatusMessage() {
        return downloadErrorMessage;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new Audioplayer_1577196913_f1a55886ae$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1577196913_f1a55886ae$18(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1577196913_f1a55886ae$19(this);
    }

    static void access$3300(final Audioplayer_1577196913_f1a55886ae activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void access$5300(final Audioplayer_1577196913_f1a55886ae activity) {
        activity.finishTrackInfoLookup();
    }

    static void access$5100(final Audioplayer_1577196913_f1a55886ae activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre, activity.trackComment, activity.trackSource);
    }

    static void access$5500(final Audioplayer_1577196913_f1a55886ae activity) {
        activity.resetTrackInfoDialog();
    }
}
