package com.welrivex.preangluktungs;

/**
 * The listener of a track download, under the name one player screen uses. TrackDataLoader does
 * the download.
 */
final class TrackLoader {
    private TrackLoader() {
    }

    interface LoadCallback extends TrackDataLoader.Result {
        void onLoaded(TrackData data);

        void onStatus(String message, int status);

        @Override
        default void loaded(final String path) {
            onLoaded(new TrackData(path));
        }

        @Override
        default void failed(final String message, final int status) {
            onStatus(message, status);
        }
    }
}
