package com.welrivex.preangluktungs;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts, read from the resources' configuration and display metrics.
 */
final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * True when the screen's size class is large or extra large.
     */
    static boolean isLargeScreen(final Context context) {
        return context.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * The screen width in pixels.
     */
    static int getScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
