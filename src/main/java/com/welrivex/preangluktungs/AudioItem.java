package com.welrivex.preangluktungs;

import java.io.Serializable;

/**
 * One track of a playlist.
 */
class AudioItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String title;
    String description;
    /** Where the track is fetched from. */
    String uri;
    String trackType;
}
