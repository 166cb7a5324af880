package com.welrivex.preangluktungs;

import java.io.Serializable;

/**
 * One track of a playlist.
 */
class AudioItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String title;
    String description;
    /** Where the track is fetched from; the player screens read it under each of these names. */
    String uri, url, location, source;
    /** The last part of its URI. */
    String fileName;
    /** Its file in the audio cache, once fetched. */
    String path;
    String artworkUrl;
    String trackType;
}
