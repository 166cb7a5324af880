package com.welrivex.preangluktungs;

/**
 * What loading a track gives: the file it plays from, in the audio cache.
 */
class TrackData {
    final String path;

    TrackData(final String path) {
        this.path = path;
    }
}
