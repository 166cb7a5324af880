/*
 * Adapts the loaded and failed calls of TrackDataLoader.Result to sets of hook methods under
 * several names. LoadCallback wraps the path in a TrackData and requires only onLoaded.
 * DownloadListener wraps it in a LoadResult and gives every hook an empty default, so an
 * implementer overrides only the hooks it uses.
 */
package com.welrivex.preangluktungs;

/**
 * Listeners of a track download, under the names some player screens use. TrackDataLoader does
 * the download; each listener takes its result under one of the names below.
 */
final class Downloader {
    /**
     * The private constructor means no instance is ever made; the class only groups the two
     * interfaces.
     */
    private Downloader() {
    }

    interface LoadCallback extends TrackDataLoader.Result {
        void onLoaded(TrackData data);

        default void onStatusChanged(final String message, final int status) {
        }

        default void onError(final String message, final int status) {
        }

        default void onMessage(final String message, final int status) {
        }

        @Override
        default void loaded(final String path) {
            // Each loaded path becomes a new TrackData before reaching the one abstract hook.
            onLoaded(new TrackData(path));
        }

        @Override
        default void failed(final String message, final int status) {
            // All three hooks receive every failure in this order, so an implementer overriding
            // several of them handles one failure several times.
            onStatusChanged(message, status);
            onError(message, status);
            onMessage(message, status);
        }
    }

    interface DownloadListener extends TrackDataLoader.Result {
        default void onLoaded(final LoadResult result) {
        }

        default void onResult(final LoadResult result) {
        }

        default void onComplete(final LoadResult result) {
        }

        default void onStatus(final String message, final int status) {
        }

        default void onStatusChanged(final String message, final int status) {
        }

        default void onMessage(final String message, final int status) {
        }

        default void onError(final String message, final int status) {
        }

        @Override
        default void loaded(final String path) {
            // One LoadResult is built and passed to all three hooks, so overriding more than one
            // delivers the same object each time.
            final LoadResult result = new LoadResult(path);
            onLoaded(result);
            onResult(result);
            onComplete(result);
        }

        @Override
        default void failed(final String message, final int status) {
            onStatus(message, status);
            onStatusChanged(message, status);
            onMessage(message, status);
            onError(message, status);
        }
    }
}
