/*
 * A broadcast receiver whose onReceive accepts any intent and context and does nothing with them.
 */
package com.welrivex.preangluktungs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SoundboardIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
