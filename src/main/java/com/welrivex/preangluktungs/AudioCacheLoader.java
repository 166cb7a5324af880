package com.welrivex.preangluktungs;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the private cache file FILENAME into a new AudioCacheMap and registers it with
 * AudioCacheService, then broadcasts LOADED; FILE_NOT_FOUND or ERROR if it cannot. Each broadcast
 * carries the request's extras.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(final Intent request) {
        final String filename = request.getStringExtra("com.example.preangluktungs.extra.FILENAME");
        String result = "LOADED";
        try (InputStream in = openFileInput(filename)) {
            AudioCacheService.registerCache(filename, AudioCacheMap.read(in));
        }
        catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        }
        catch (IOException e) {
            result = "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.example.preangluktungs.AudioCacheLoader.broadcast." + result)
                        .addCategory(Intent.CATEGORY_DEFAULT).putExtras(request));
    }
}
