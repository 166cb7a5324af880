package com.welrivex.preangluktungs;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * SET_DOWNLOADED, as a foreground service: marks KEY stored and downloaded to PATH in the cache
 * file AUDIO_CACHE_FILENAME (its registered map, else the file) and writes that file. It then
 * broadcasts SAVED, or ERROR if it cannot, with the request's extras (KEY, PATH, AUTOPLAY...).
 */
public class AudioCacheUpdater extends IntentService {

    static final String ACTION_SET_DOWNLOADED = "com.example.preangluktungs.AudioCacheUpdater.action.SET_DOWNLOADED";
    private static final String EXTRA = "com.example.preangluktungs.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AudioCacheSaver.startInForeground(this, 2);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent request) {
        final String filename = request.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        boolean saved = false;
        if (ACTION_SET_DOWNLOADED.equals(request.getAction())) {
            AudioCacheMap map = AudioCacheService.getCache(filename);
            if (map == null) {
                try (InputStream in = openFileInput(filename)) {
                    map = AudioCacheMap.read(in);
                }
                catch (FileNotFoundException e) {
                    map = new AudioCacheMap(AudioCacheService.getDefaultSize(), null);
                }
                catch (IOException e) {
                    map = null;
                }
            }
            if (map != null) {
                map.setDownloaded(request.getStringExtra(EXTRA + "KEY"), request.getStringExtra(EXTRA + "PATH"));
                saved = AudioCacheSaver.write(this, filename, map);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.example.preangluktungs.AudioCacheUpdater.broadcast." + (saved ? "SAVED" : "ERROR"))
                        .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
    }
}
