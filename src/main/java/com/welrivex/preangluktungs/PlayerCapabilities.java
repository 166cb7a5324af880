package com.welrivex.preangluktungs;

import android.media.MediaPlayer;

/**
 * What the player can do with the clip it holds, and the commands that act on it.
 */
class PlayerCapabilities {
    /** Commands a player may support. */
    enum PlaybackCommand {
        /** Moving to a position within the clip. */
        SEEK_TO
    }

    private final MediaPlayer player;
    private final boolean canSeek;

    PlayerCapabilities(final MediaPlayer player, final boolean canSeek) {
        this.player = player;
        this.canSeek = canSeek;
    }

    boolean supportsCommand(final PlaybackCommand command) {
        return command == PlaybackCommand.SEEK_TO && this.canSeek;
    }

    /** Moves playback to the position, in milliseconds. */
    void seekTo(final int position) {
        this.player.seekTo(position);
    }
}
