package com.welrivex.preangluktungs;

/**
 * Receives the tags looked up for a track, or null when there are none.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
