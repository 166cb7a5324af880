package com.welrivex.preangluktungs;

/**
 * The loaded track data, as Downloader.DownloadListener receives it.
 */
class LoadResult extends TrackData {
    LoadResult(final String path) {
        super(path);
    }
}
