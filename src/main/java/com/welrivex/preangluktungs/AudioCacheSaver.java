package com.welrivex.preangluktungs;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AudioCacheMap registered under FILENAME to that private file, as a foreground
 * service, then broadcasts SAVED, or ERROR if it cannot, with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * Puts a cache file service in the foreground, as a start with startForegroundService needs.
     * @param id the notification id, one for each service.
     */
    static void startInForeground(final Service service, final int id) {
        service.startForeground(id, new NotificationCompat.Builder(service, "audio_cache")
                .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build());
    }

    /**
     * Writes map to the private file filename.
     * @return true if it is written.
     */
    static boolean write(final Service service, final String filename, final AudioCacheMap map) {
        try (OutputStream out = service.openFileOutput(filename, MODE_PRIVATE)) {
            map.write(out);
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startInForeground(this, 1);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent request) {
        final String filename = request.getStringExtra("com.example.preangluktungs.extra.FILENAME");
        final AudioCacheMap map = AudioCacheService.getCache(filename);
        final boolean saved = map != null && write(this, filename, map);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.example.preangluktungs.AudioCacheSaver.broadcast." + (saved ? "SAVED" : "ERROR"))
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.example.preangluktungs.extra.FILENAME", filename));
    }
}
