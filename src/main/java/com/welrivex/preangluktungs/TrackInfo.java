package com.welrivex.preangluktungs;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * The tags of a track's file. The file gives no comment, so that stays null.
 */
class TrackInfo {
    String title, artist, album, genre, year, comment;

    /** Reads the tags of the file at path; a file that can't be read throws. */
    TrackInfo(final String path) throws IOException {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        } finally {
            retriever.release();
        }
    }
}
