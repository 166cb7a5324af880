package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196425_08f4b9bd1c extends PlayerActivity {
    /** The message of the last failed track load. */
    String lastErrorMessage;
    /** What the track info dialog shows. */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackNotes, trackDescription;
    boolean trackInfoLoaded;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new Audioplayer_1577196425_08f4b9bd1c$16(this, item);
    }

    @Override
    String getStatusMessage() {
        return lastErrorMessage;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new Audioplayer_1577196425_08f4b9bd1c$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1577196425_08f4b9bd1c$18(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1577196425_08f4b9bd1c$19(this);
    }

    static void access$3300(final Audioplayer_1577196425_08f4b9bd1c activity, final AudioItem item, final TrackData data) {
        activity.playTrackData(item, data);
    }

    static void access$5300(final Audioplayer_1577196425_08f4b9bd1c activity) {
        activity.finishTrackInfoLookup();
    }

    static void access$5100(final Audioplayer_1577196425_08f4b9bd1c activity) {
        activity.setTrackInfo(activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre, activity.trackNotes, activity.trackDescription);
    }

    static void access$5500(final Audioplayer_1577196425_08f4b9bd1c activity) {
        activity.resetTrackInfoDialog();
    }
}
