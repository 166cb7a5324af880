package com.welrivex.preangluktungs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
final class NetworkChecker {

    /** The application context, set by AudioCacheService when it is created. */
    static Context context;

    private NetworkChecker() { }

    /**
     * @return true when the active network is connected.
     */
    static boolean isAvailable() {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
