package com.welrivex.preangluktungs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Loads a track's data: it asks AudioCacheService to fetch the track's file into the audio cache,
 * and hands the cached file on once the cache has it. A failure is handed on with the cache's
 * message and status -1 (an error) or -3 (the download was cancelled). Each listener kind of the
 * player screens takes the result under its own names, through {@link Result}.
 */
class TrackDataLoader {
    static final int STATUS_ERROR = -1;
    static final int STATUS_CANCELLED = -3;

    private static final String CACHE = "com.example.preangluktungs.AudioCache.";
    private static final String EXTRA = "com.example.preangluktungs.extra.";

    /** What every listener of a load comes down to. */
    interface Result {
        void loaded(String path);

        void failed(String message, int status);
    }

    interface LoadCallback extends Result {
        void onLoaded(TrackData data);

        void onError(String message, int status);

        @Override
        default void loaded(final String path) {
            onLoaded(new TrackData(path));
        }

        @Override
        default void failed(final String message, final int status) {
            onError(message, status);
        }
    }

    interface Listener extends LoadCallback {
    }

    private final Context context;

    TrackDataLoader(final Context context) {
        this.context = context;
    }

    /** Fetches the item's file into the audio cache, then tells the result where it is, or why not. */
    void load(final AudioItem item, final Result result) {
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        final IntentFilter filter = new IntentFilter();
        for (final String name : new String[]{"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "CANCELLED"}) {
            filter.addAction(CACHE + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Each broadcast names its download under another extra.
                final String action = intent.getAction();
                if (action.endsWith("ERROR") && item.uri.equals(intent.getStringExtra(EXTRA + "FILE"))) {
                    broadcasts.unregisterReceiver(this);
                    result.failed(intent.getStringExtra(EXTRA + "ERROR_MESSAGE"), STATUS_ERROR);
                } else if (action.endsWith("CANCELLED") && item.uri.equals(intent.getStringExtra(EXTRA + "FILENAME"))) {
                    broadcasts.unregisterReceiver(this);
                    result.failed(context.getString(R.string.download_cancelled, item.uri), STATUS_CANCELLED);
                } else if (item.uri.equals(intent.getStringExtra(EXTRA + "FROM_URI"))) {
                    broadcasts.unregisterReceiver(this);
                    item.path = intent.getStringExtra(EXTRA + "TO_PATH");
                    result.loaded(item.path);
                }
            }
        }, filter);
        context.startService(new Intent(CACHE + "action.DOWNLOAD", null, context, AudioCacheService.class)
                .putExtra(EXTRA + "FROM_URI", item.uri));
    }
}
