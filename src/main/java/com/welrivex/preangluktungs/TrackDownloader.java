package com.welrivex.preangluktungs;

/**
 * The listener of a track download, under the name one player screen uses. TrackDataLoader does
 * the download.
 */
final class TrackDownloader {
    private TrackDownloader() {
    }

    interface DownloadListener extends TrackDataLoader.Result {
        void onTrackData(TrackData data);

        void onStatus(String message, int status);

        @Override
        default void loaded(final String path) {
            onTrackData(new TrackData(path));
        }

        @Override
        default void failed(final String message, final int status) {
            onStatus(message, status);
        }
    }
}
