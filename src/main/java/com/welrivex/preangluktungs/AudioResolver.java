package com.welrivex.preangluktungs;

/**
 * The listener of a track download, under the name one player screen uses. TrackDataLoader does
 * the download.
 */
final class AudioResolver {
    private AudioResolver() {
    }

    interface Listener extends TrackDataLoader.Result {
        void onResolved(ResolvedAudio data);

        void onStatus(String message, int status);

        @Override
        default void loaded(final String path) {
            onResolved(new ResolvedAudio(path));
        }

        @Override
        default void failed(final String message, final int status) {
            onStatus(message, status);
        }
    }
}
