package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager, with its track helpers.
 */
public class Audioplayer_1577196165_94aa4dc703 extends PlayerActivity {
    /** The message of the last failed track load. */
    String failedUrl;
    /** What the track info dialog shows. */
    String infoTitle, infoArtist, infoAlbum, infoComment, infoDescription, infoLocation;
    boolean showingTrackInfo;

    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577196165_94aa4dc703_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577196165_94aa4dc703_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        return Audioplayer_1577196165_94aa4dc703_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577196165_94aa4dc703_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577196165_94aa4dc703_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return new Audioplayer_1577196165_94aa4dc703$16(this, item);
    }

    @Override
    String getStatusMessage() {
        return failedUrl;
    }

    @Override
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return new Audioplayer_1577196165_94aa4dc703$17(this, item);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1577196165_94aa4dc703$18(this, item);
    }

    @Override
    Runnable createTrackInfoError() {
        return new Audioplayer_1577196165_94aa4dc703$19(this);
    }

    void onTrackDataLoaded(final AudioItem item, final TrackData data) {
        playTrackData(item, data);
    }

    void stopTrackInfoLookup() {
        finishTrackInfoLookup();
    }

    void updateTrackInfo() {
        setTrackInfo(infoTitle, infoArtist, infoAlbum, infoComment, infoDescription, infoLocation);
    }

    void refreshPlayerState() {
        resetTrackInfoDialog();
    }
}
