package com.welrivex.preangluktungs;

/**
 * The loaded track data, as AudioResolver.Listener receives it.
 */
class ResolvedAudio extends TrackData {
    ResolvedAudio(final String path) {
        super(path);
    }
}
