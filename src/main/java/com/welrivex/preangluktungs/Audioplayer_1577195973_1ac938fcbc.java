/*
 * Ties a player screen to one PlaylistManager: each override hands PlayerActivity a value from
 * that manager's static methods, so the shared screen code gets the manager's class, action
 * prefix, load intent and current playlist through these calls.
 */
package com.welrivex.preangluktungs;

import android.content.Intent;

/**
 * A player screen, joined to its own PlaylistManager.
 */
public class Audioplayer_1577195973_1ac938fcbc extends PlayerActivity {
    @Override
    Class<?> getManagerClass() {
        return Audioplayer_1577195973_1ac938fcbc_PlaylistManager.class;
    }

    @Override
    String getManagerPrefix() {
        return Audioplayer_1577195973_1ac938fcbc_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent createLoadIntent(final String filename) {
        // The manager's static factory builds the intent; this screen passes itself along with the
        // file name.
        return Audioplayer_1577195973_1ac938fcbc_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1577195973_1ac938fcbc_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(final Playlist playlist) {
        Audioplayer_1577195973_1ac938fcbc_PlaylistManager.setCurrentPlaylist(playlist);
    }
}
