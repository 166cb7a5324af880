package com.welrivex.preangluktungs;

/**
 * One track of a playlist.
 */
class AudioItem {
    String title;
    String description;
    /** Where the track is fetched from. */
    String uri;
    String trackType;
}
