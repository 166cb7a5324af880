package com.welrivex.preangluktungs;

import android.app.Service;

/**
 * The playback side of the app. The PlaylistManagers hand it the playlists they load or expand.
 */
abstract class AudioService extends Service {
    /** The playlist that playback moves within. */
    static volatile Playlist lastPlaylist;
    /** The original playlist that the last expansion started from. */
    static volatile Playlist unexpandedPlaylist;

    static void setLastPlaylist(final Playlist playlist) {
        lastPlaylist = playlist;
    }

    static void setUnexpandedPlaylist(final Playlist playlist) {
        unexpandedPlaylist = playlist;
    }

    static void onPlaylistLoaded(final Playlist playlist) {
        setLastPlaylist(playlist);
    }

    static void playlistLoaded(final Playlist playlist) {
        setLastPlaylist(playlist);
    }

    static void onPlaylistExpanded(final Playlist playlist) {
        setUnexpandedPlaylist(playlist);
    }

    static void playlistExpanded(final Playlist playlist) {
        setUnexpandedPlaylist(playlist);
    }
}
