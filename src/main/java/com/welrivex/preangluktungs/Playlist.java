package com.welrivex.preangluktungs;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, its metadata and its tracks.
 */
class Playlist {
    String id;
    String title;
    String name;
    List<AudioItem> tracks = new ArrayList<>();

    String description, creator, info, annotation, image, artwork, link, category, author, coverImage,
            artist, album, genre, sourceUri, coverArt, imageUrl, template, copyright, fileName, path;
    long created, modified, lastModified;
    int fixedBitRate;
    long fixedFileSize, fixedPlayTimeMillisecs, fixedBufferTimeMillisecs;
    long position;
    int shuffleMode, repeatMode, currentIndex, flags;
    boolean autoPlay, shuffle;
    String settings, extras, options, state;
    String[] trackFiles, trackTitles, trackDescriptions, trackTypes;
}
