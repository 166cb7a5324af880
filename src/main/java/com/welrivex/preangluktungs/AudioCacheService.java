/*
 * Keeps an in-memory map of audio items for the currently selected cache file, and runs downloads,
 * saves and loads by starting other services and reacting to their local broadcasts. Callers
 * request downloads, deletions, loads and saves either through the binder or through start
 * actions, and each request goes out as an Intent. Its outcome comes back to one of four inner
 * receivers registered in onCreate, which update the current map, pass results on as AudioCache
 * broadcasts and count down the foreground state that requestDownload raised. A static registry of
 * maps by filename lets saving, merging and cache switching find a map by name. One save and one
 * load are tracked at a time, through savingFilename and loadingFilename.
 */
package com.welrivex.preangluktungs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService
extends Service implements CacheService {

    /**
     * Name of the cache file whose map is held in cache; only switchToCache changes it. Download
     * and cancel intents carry it so that later downloader broadcasts can be matched back to the
     * file they were started for.
     */
    private String currentFilename = "";

    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * File the loader is currently working on. startLoading will not start a second load of the
     * same name, and loader CANCELLED, FILE_NOT_FOUND and ERROR results count only when they name
     * it; it is reset to empty on those results, on a normal LOADED for the current file, and in
     * onCreate and onDestroy.
     */
    private String loadingFilename;

    /**
     * Handed to every map this service makes current, so that deletions reported by a map become
     * DELETED broadcasts, or an ERROR broadcast whose message names the path that could not be
     * deleted.
     */
    private AudioCacheMap.DeleteCallback deleteCallback = new AudioCacheMap.DeleteCallback() {
        @Override
        public void onFileDeleted(String uri, String path, boolean success) {
            if(success) {
                broadcastDeleted(uri, path);
            }
            else {
                broadcastErrorWithMessage(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Must stay declared below deleteCallback: field initializers run top to bottom, so moving
     * this line up would hand the map a null callback. onCreate keeps this map unless it is null
     * or EMPTY.
     */
    private AudioCacheMap cache = new AudioCacheMap(getDefaultSize(), deleteCallback);

    private AudioCacheSaverReceiver saverReceiver;
    /**
     * File the saver is currently writing. startSaving skips a second save under the same name,
     * and saver results naming any other file are ignored.
     */
    private String savingFilename;

    /**
     * Set in onCreate; every broadcast helper sends through it, so none of them may run before
     * onCreate.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Optional outside listener that receives each item state change after this service has
     * handled it; it is only called when non-null.
     */
    private CacheService.StatusListener statusListener;
    /**
     * Installed on each map that becomes current. Each state change stamps lastChangeTime, which
     * makes hasUnsavedChanges true, sends a STATUS_CHANGE broadcast and then notifies
     * statusListener.
     */
    private CacheService.StatusListener cacheStatusListener = new CacheService.StatusListener() {
        @Override
        public void setItemState(String uri, CacheItem.State state) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(uri, state);
            if(statusListener != null)
                statusListener.setItemState(uri, state);
        }
    };
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * A file to load once the running save ends. The saver receiver starts loading it on SAVED,
     * CANCELLED or ERROR and then clears it; startLoading and a matching normal LOADED also clear
     * it.
     */
    private String pendingFilename = "";

    /**
     * Counts outstanding foreground requests. It rises once per download that requestDownload
     * starts. It falls once per downloaded, cancelled or failed URI that is
     * still pending or belongs to the current file. At zero the cache is saved if changed and the
     * notification is removed. It is clamped so that extra decrements never leave it negative.
     */
    private int foregroundCount;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * URIs whose download this service started or saw begin. It is kept null rather than empty, so
     * every removal path sets it back to null once it empties, and isDownloading checks for null
     * first.
     */
    private Set<String> pendingDownloads;

    /**
     * Both start at zero, so a newly created service reports no unsaved changes until the first
     * state change or load.
     */
    private long lastChangeTime;
    private long lastSavedTime;
    /** When the running save, under savingFilename, was started. */
    private long savingStartTime;

    // ---------------------------------------------------------------------------------------------

    static int getDefaultSize() { return 1024; }

    /**
     * Each call must be matched by exactly one decrement in a receiver, or the foreground state
     * never ends. Every call passes the same notification id, so a later download replaces the
     * shown notification instead of adding another.
     */
    private void startForegroundNotification(Notification notification) {
        ++foregroundCount;
        startForeground(R.id.audio_download_notification, notification);
    }

    // ---------------------------------------------------------------------------------------------

    public class AudioCacheSaverReceiver
    extends BroadcastReceiver {
        /**
         * Handles the saver's three outcomes only for the file named by savingFilename; results
         * with no name or another name are dropped. All three clear savingFilename, so a new save
         * of that file can start, and all three then start any pending load. Only SAVED moves
         * lastSavedTime.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            if("com.example.preangluktungs.AudioCacheSaver.broadcast.SAVED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
                // Comparing with savingFilename also drops a late result from an earlier save once
                // startSaving has moved on to a different name.
                if (filename != null && filename.equals(savingFilename)) {
                    // The save holds what was there when it started; later changes stay unsaved.
                    lastSavedTime = savingStartTime;
                    broadcastSaved(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        // startLoading clears pendingFilename itself when the names match;
                        // clearing it again afterwards covers the case where startLoading refused
                        // because that file is already loading.
                        startLoading(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
            else if("com.example.preangluktungs.AudioCacheSaver.broadcast.CANCELLED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoading(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
            else if("com.example.preangluktungs.AudioCacheSaver.broadcast.ERROR".equals(intentAction)) {
                String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // This ERROR carries an empty FILE extra, so listeners cannot tell from the
                    // intent alone which save failed.
                    broadcastError();
                    savingFilename = "";
                    if (pendingFilename != null && pendingFilename.length() > 0) {
                        startLoading(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    public class AudioCacheLoaderReceiver
    extends BroadcastReceiver {
        /**
         * The MERGE_AND_DELETE extra splits loader results into two modes. In merge mode a LOADED
         * folds the loaded map into the current one through mergeAndDelete and leaves
         * loadingFilename alone, and a FILE_NOT_FOUND marks the file so that loadAndMerge skips it
         * later. In normal mode results apply only to the current or loading file. CANCELLED does
         * not look at the extra.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            if("com.example.preangluktungs.AudioCacheLoader.broadcast.LOADED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
                if(filename != null && filename.length() > 0) {
                    if (intent.getBooleanExtra("com.example.preangluktungs.extra.MERGE_AND_DELETE", false)) {
                        // mergeAndDelete returns false when the name is the current file or no map
                        // is registered under it; in that case no LOADED broadcast is sent.
                        if (mergeAndDelete(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    }
                    else if(filename.equals(currentFilename)) {
                        // When this load was started by startLoading, loadingFilename still names
                        // the file here, so the startLoading call inside switchToCache does
                        // nothing. loadingFilename is cleared only a few lines later, which keeps
                        // that order.
                        switchToCache(filename, true);
                        // A pending request to load this same file has now been satisfied.
                        if (filename.equals(pendingFilename)) pendingFilename = "";
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFilename = "";
                    }
                }
            }
            else if("com.example.preangluktungs.AudioCacheLoader.broadcast.CANCELLED".equals(intentAction)) {
                String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
                if(filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            }
            else if("com.example.preangluktungs.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(intentAction)) {
                String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
                if(intent.getBooleanExtra("com.example.preangluktungs.extra.MERGE_AND_DELETE", false)) {
                    // markNotFound ignores a null or empty name, so this is a no-op when the extra
                    // is missing.
                    markNotFound(AudioCacheService.this, filename);
                }
                else if(filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
            else if("com.example.preangluktungs.AudioCacheLoader.broadcast.ERROR".equals(intentAction)) {
                String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
                // Errors from merge-mode loads are dropped entirely: the other file stays as it
                // was and is not marked as not found.
                if(!intent.getBooleanExtra("com.example.preangluktungs.extra.MERGE_AND_DELETE", false)
                && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    public class FileDownloaderReceiver
    extends BroadcastReceiver {
        /**
         * forCurrent is true when the broadcast names the file that is current now. Each action
         * acts only when forCurrent is true or the current map already holds the URI. DOWNLOADED,
         * CANCELLED and ERROR also remove the URI from pendingDownloads, and they count the
         * foreground state down once when it is current or was pending.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            String intentCurrentFilename = intent.getStringExtra("com.example.preangluktungs.extra.AUDIO_CACHE_FILENAME");

            // Example: a download started while a.cache was current carries a.cache. If the
            // service has since switched to b.cache, forCurrent is false, and the event updates
            // the map only if b.cache's map already holds that URI.
            boolean forCurrent = intentCurrentFilename != null && intentCurrentFilename.equals(currentFilename);

            if("com.example.preangluktungs.FileDownloader.broadcast.DOWNLOADING".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.example.preangluktungs.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    if (forCurrent || cache.hasItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.example.preangluktungs.extra.TO_PATH");
                        cache.setItemState(fromUri, CacheItem.State.DOWNLOADING);
                        // Being a set, pendingDownloads keeps one copy of a URI that is added
                        // twice, so a single removal clears it. This branch does not raise
                        // foregroundCount; only requestDownload does.
                        addPendingDownload(fromUri);
                        broadcastDownloading(fromUri, toPath);
                    }
                }
            }
            // The action tests exclude each other, so only one branch runs per intent even though
            // this test does not begin with else.
            if("com.example.preangluktungs.FileDownloader.broadcast.DOWNLOADED".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.example.preangluktungs.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0) {
                    if(forCurrent || cache.hasItem(fromUri)) {
                        String toPath = intent.getStringExtra("com.example.preangluktungs.extra.TO_PATH");
                        // The stored flag is set before the state, so anything reacting to the
                        // DOWNLOADED state change already sees the item as stored.
                        cache.setStored(fromUri, true);
                        cache.setItemState(fromUri, CacheItem.State.DOWNLOADED);
                        // A cancelled autoplay PendingIntent throws CanceledException, which is
                        // swallowed so the bookkeeping below still runs.
                        if (intent.getBooleanExtra("com.example.preangluktungs.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.preangluktungs.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                }
                                catch (PendingIntent.CanceledException e) { }
                            }
                        }
                        // Must be computed before the URI is removed from pendingDownloads below;
                        // afterwards isDownloading would return false.
                        boolean countDownForeground = forCurrent || isDownloading(fromUri);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        broadcastDownloaded(fromUri, toPath);
                        if (countDownForeground) {
                            // Example: two downloads started give a count of 2. The first
                            // DOWNLOADED takes it to 1 and the notification stays; the second
                            // takes it to 0, saves if anything changed and removes the
                            // notification. Any further decrement is reset to 0.
                            --foregroundCount;
                            if (foregroundCount <= 0) {
                                foregroundCount = 0;
                                saveIfChanged();  // save.
                                stopForeground(true);
                            }
                        }
                    }
                    // if it's not the current filename, mark the item as downloaded in that
                    // cache file
                    if(!forCurrent) {
                        // A download finished for a file that is no longer current, so the record
                        // is written into that file by starting AudioCacheUpdater as a foreground
                        // service. Its outcome comes back to AudioCacheUpdaterReceiver. This runs
                        // whether or not the current map holds the URI, but only when both the
                        // cache filename and the target path are non-empty.
                        String toPath = intent.getStringExtra("com.example.preangluktungs.extra.TO_PATH");
                        if (intentCurrentFilename != null && !intentCurrentFilename.isEmpty()
                                && toPath != null && !toPath.isEmpty()) {
                            Intent setDownloadedIntent = new Intent(
                                    AudioCacheUpdater.ACTION_SET_DOWNLOADED,
                                    null,
                                    AudioCacheService.this.getApplicationContext(),
                                    AudioCacheUpdater.class);
                            // Copies every downloader extra first, AUTOPLAY and AUTOPLAY_INTENT
                            // among them, and then sets the cache filename, key and path
                            // explicitly on top.
                            setDownloadedIntent.putExtras(intent.getExtras());
                            setDownloadedIntent.putExtra("com.example.preangluktungs.extra.AUDIO_CACHE_FILENAME", intentCurrentFilename);
                            setDownloadedIntent.putExtra("com.example.preangluktungs.extra.KEY", fromUri);
                            setDownloadedIntent.putExtra("com.example.preangluktungs.extra.PATH", toPath);
                            ContextCompat.startForegroundService(
                                    AudioCacheService.this,
                                    setDownloadedIntent);
                        }
                    }
                }
            }
            else if("com.example.preangluktungs.FileDownloader.broadcast.PROGRESS".equals(intentAction)) {
                // Progress only refreshes the notification: it changes no item state and no count.
                // The text shown is the last path segment after '/' or, when there is none, after
                // a backslash; for example "/data/audio/x.mp3" gives "x.mp3", and a path with no
                // separator is shown whole.
                String fromUri = intent.getStringExtra("com.example.preangluktungs.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && (forCurrent || cache.hasItem(fromUri))) {
                    long progress = intent.getLongExtra("com.example.preangluktungs.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra("com.example.preangluktungs.extra.TOTAL_BYTES", 0);
                    String path = intent.getStringExtra("com.example.preangluktungs.extra.TO_PATH");
                    String filename = "";
                    if(path != null) {
                        int slash = path.lastIndexOf('/');
                        if(slash < 0) slash = path.lastIndexOf('\\');
                        filename = slash >= 0 ? path.substring(slash + 1) : path;
                    }
                    buildDownloadNotification()
                        .setContentText(filename)
                        .setProgress((int)total, (int)progress, false);
                    // The builder is shared, so the text and progress set here carry into the next
                    // notification built from it unless overwritten; requestDownload resets the
                    // text to empty.
                    Notification notification = notificationBuilder.build();
                    // Uses the same id that startForeground used, so this updates the foreground
                    // notification in place.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            }
            else if("com.example.preangluktungs.FileDownloader.broadcast.CANCELLED".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.example.preangluktungs.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && (forCurrent || cache.hasItem(fromUri))) {
                    // Beyond the STATUS_CHANGE sent through the status listener, this branch sends
                    // no broadcast of its own.
                    cache.setItemState(fromUri, CacheItem.State.CANCELLED);
                    if (forCurrent || isDownloading(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        --foregroundCount;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();  // save.
                            stopForeground(true);
                        }
                    }
                }
            }
            else if("com.example.preangluktungs.FileDownloader.broadcast.ERROR".equals(intentAction)) {
                // With a message, the ERROR broadcast carries both the message and the URI;
                // without one, broadcastError sends an ERROR with an empty FILE extra.
                String fromUri = intent.getStringExtra("com.example.preangluktungs.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && (forCurrent || cache.hasItem(fromUri))) {
                    cache.setItemState(fromUri, CacheItem.State.ERROR);
                    String errorMessage = intent.getStringExtra("com.example.preangluktungs.extra.ERROR_MESSAGE");
                    if(errorMessage != null && errorMessage.length() > 0) {
                        Intent cacheErrorIntent = new Intent();
                        cacheErrorIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.ERROR");
                        cacheErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        cacheErrorIntent.putExtra("com.example.preangluktungs.extra.ERROR_MESSAGE", errorMessage);
                        cacheErrorIntent.putExtra("com.example.preangluktungs.extra.FILE", fromUri);
                        broadcastManager.sendBroadcast(cacheErrorIntent);
                    }
                    else
                        broadcastError();
                    // Counting down here as well keeps a failed download from holding the service
                    // in the foreground.
                    if (forCurrent || isDownloading(fromUri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        --foregroundCount;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();  // save.
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    public class AudioCacheUpdaterReceiver
    extends BroadcastReceiver {
        /**
         * Handles results of the set-downloaded requests sent for files that are not current.
         * SAVED always broadcasts DOWNLOADED for the key, and when the key is still pending it
         * also removes the key and counts the foreground state down. CANCELLED and ERROR send
         * nothing and count down only for pending keys.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String intentAction = intent.getAction();
            if("com.example.preangluktungs.AudioCacheUpdater.broadcast.SAVED".equals(intentAction)) {
                String uri = intent.getStringExtra("com.example.preangluktungs.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    String path = intent.getStringExtra("com.example.preangluktungs.extra.PATH");
                    if(intent.getBooleanExtra("com.example.preangluktungs.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.preangluktungs.extra.AUTOPLAY_INTENT");
                        if(autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            }
                            catch(PendingIntent.CanceledException e) { }
                        }
                    }
                    // The key is usually still pending only when the downloader receiver skipped
                    // it, that is when the download's file is not current and the current map
                    // lacks the URI. In that case this is the one place where that download's
                    // foreground count is given back.
                    if(isDownloading(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) pendingDownloads = null;
                        }
                        broadcastDownloaded(uri, path);
                        --foregroundCount;
                        if (foregroundCount <= 0) {
                            foregroundCount = 0;
                            saveIfChanged();  // save.
                            stopForeground(true);
                        }
                    }
                    else {
                        broadcastDownloaded(uri, path);
                    }
                }
            }
            else if("com.example.preangluktungs.AudioCacheUpdater.broadcast.CANCELLED".equals(intentAction)) {
                String uri = intent.getStringExtra("com.example.preangluktungs.extra.KEY");
                if (uri != null && uri.length() > 0 && isDownloading(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    --foregroundCount;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();  // save.
                        stopForeground(true);
                    }
                }
            }
            else if("com.example.preangluktungs.AudioCacheUpdater.broadcast.ERROR".equals(intentAction)) {
                String uri = intent.getStringExtra("com.example.preangluktungs.extra.KEY");
                if (uri != null && uri.length() > 0 && isDownloading(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) pendingDownloads = null;
                    }
                    --foregroundCount;
                    if (foregroundCount <= 0) {
                        foregroundCount = 0;
                        saveIfChanged();  // save.
                        stopForeground(true);
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Registers the cache instance for the given file, or removes the registration when the
     * cache is null.
     * @param filename name of the cache file.
     * @param cache in-memory cache for that file, or null.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        // Null or empty names are ignored; ConcurrentHashMap accepts neither null keys nor null
        // values, and a null map is turned into a removal below.
        if(filename != null && filename.length() > 0) {
            if(cacheMaps == null) {
                // The registry is static, so every instance of this service in the process shares
                // it, and it is created on first registration.
                cacheMaps = new ConcurrentHashMap<>();
            }
            if(cache != null) {
                cacheMaps.put(filename, cache);
            }
            else {
                cacheMaps.remove(filename);
            }
        }
    }

    public static AudioCacheMap getCache(String filename) {
        // Returns null for an empty name or before anything has been registered.
        if(filename != null && filename.length() > 0 && cacheMaps != null) {
            return cacheMaps.get(filename);
        }
        return null;
    }

    /**
     * Marks the file as not found in the shared preferences so that later merge loads skip it.
     * @param filename file to mark
     */
    private static void markNotFound(Context context, String filename) {
        if(filename != null && filename.length() > 0) {
            // The preference file name and the "notfound_" key prefix are read back by
            // loadAndMerge, so both must stay in step. apply writes asynchronously.
            SharedPreferences settings = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if(settings != null) {
                SharedPreferences.Editor editor = settings.edit();
                if(editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * All setup happens in onCreate.
     */
    public AudioCacheService() { }

    /**
     * Registers the map under the name before starting the saver, so the map can be fetched with
     * getCache by that name while the save runs. A request for the name already being saved does
     * nothing. A different name replaces savingFilename, so results from the earlier save are then
     * ignored. savingStartTime is taken just before the saver starts, so changes made during the
     * save still count as unsaved.
     */
    private void startSaving(String saveFilename, AudioCacheMap saveCache) {
        if (saveFilename != null
                && saveFilename.length() > 0
                && saveCache != null
                && !saveFilename.equals(savingFilename)) {
            // do it in a foreground service
            Intent saveIntent = new Intent(this, AudioCacheSaver.class);
            registerCache(saveFilename, saveCache);
            saveIntent.putExtra("com.example.preangluktungs.extra.FILENAME", saveFilename);
            savingFilename = saveFilename;
            savingStartTime = System.currentTimeMillis();
            ContextCompat.startForegroundService(this, saveIntent);
        }
    }

    private void saveItem(String filename) {
        // Always saves the current map, even under a name other than currentFilename;
        // setCurrentFilename uses this to write the outgoing map under its old name, and
        // SAVE_CACHE can pass an explicit name.
        startSaving(filename, cache);
    }

    final void startLoading(String loadFilename) {
        // A second request for the file already being loaded does nothing; loadingFilename is set
        // before the loader starts, so its results match.
        if(loadFilename != null && loadFilename.length() > 0 && !loadFilename.equals(loadingFilename)) {
            // do it in a regular service.
            Intent loadIntent = new Intent(this, AudioCacheLoader.class);
            loadIntent.putExtra("com.example.preangluktungs.extra.FILENAME", loadFilename);
            loadingFilename = loadFilename;
            startService(loadIntent);
            // Clears a pending load only when it names this same file.
            if (loadFilename.equals(pendingFilename)) pendingFilename = "";
        }
    }

    /**
     * With no map registered under toFilename, a new map becomes current at once and is
     * registered under that name before loading starts; with save true the outgoing cache is
     * merged into it. With a registered map and save true, the outgoing cache is merged into it
     * unless they are the same object. Either way the delete callback and status listener move to
     * the new current map.
     */
    private void switchToCache(String toFilename, boolean save) {
        AudioCacheMap toCache = getCache(toFilename);
        if(toCache == null) {
            // The outgoing map is held here because the next line replaces cache.
            AudioCacheMap outgoing = cache;
            cache = new AudioCacheMap(getDefaultSize(), deleteCallback);
            if(save && outgoing != null) cache.merge(outgoing);
            cache.statusListener = cacheStatusListener;
            // Registered before loading starts, so the new map can already be found by name while
            // the loader runs.
            registerCache(toFilename, cache);
            // load it on the loader service.
            startLoading(toFilename);
        }
        else {
            // Points the map's callbacks at this service so that events from the newly current map
            // reach these listeners.
            toCache.deleteCallback = deleteCallback;
            toCache.statusListener = cacheStatusListener;
            // The identity check keeps a map from being merged into itself when it is already
            // current.
            if(save && cache != null && toCache != cache) {
                // merge in the current (outgoing) cache.
                toCache.merge(cache);
            }
            cache = toCache;
        }
        currentFilename = toFilename;
    }

    /**
     * On success the other file's map becomes current, with the present entries merged in, and is
     * registered under currentFilename. The other file is deleted in the background, marked as not
     * found and dropped from the registry. Example: current b, merge a. The map registered as a
     * takes b's entries, becomes current and is registered as b; a's file is deleted and
     * unregistered, and a later loadAndMerge("a") does nothing.
     */
    private boolean mergeAndDelete(String mergeFilename) {
        // Refusing the current file keeps the current cache from being merged into itself and then
        // deleted.
        if(mergeFilename == null || mergeFilename.length() <= 0 || mergeFilename.equals(currentFilename))
            return false;
        AudioCacheMap mergedCache = getCache(mergeFilename);
        if(mergedCache == null) return false;
        mergedCache.deleteCallback = deleteCallback;
        mergedCache.statusListener = cacheStatusListener;
        if (mergedCache != cache && cache != null) {
            // merge in changes from current values.
            mergedCache.merge(cache);
        }
        cache = mergedCache;
        registerCache(currentFilename, cache);
        // getFileStreamPath resolves the name inside the app's private files directory.
        File filepath = getFileStreamPath(mergeFilename);
        final String path = filepath.getAbsolutePath();
        if(filepath.exists()) {
            // The deletion result is ignored; marking and unregistering below go ahead without
            // waiting for it.
            new FileDeleteTask(new FileDeleteTask.DeleteListener() {
                @Override
                public void onDeleted(boolean success) {
                }
            }).execute(path);
        }
        markNotFound(this, mergeFilename);
        // cacheMaps cannot be null here, because getCache above returned a map, which needs the
        // registry to exist.
        cacheMaps.remove(mergeFilename);
        return true;
    }

    /**
     * Saves under currentFilename; while that is empty, startSaving does nothing.
     */
    private void saveIfChanged() {
        if(hasUnsavedChanges()) {
            saveItem(currentFilename);
        }
    }

    /**
     * Every AudioCache broadcast carries CATEGORY_DEFAULT and goes through LocalBroadcastManager,
     * so it reaches only receivers in this process, and their filters must list that category, as
     * the filters in onCreate do.
     */
    private void broadcastDownloading(String fromUri, String toPath) {
        Intent cacheDownloadingIntent = new Intent();
        cacheDownloadingIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.DOWNLOADING");
        cacheDownloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheDownloadingIntent.putExtra("com.example.preangluktungs.extra.FROM_URI", fromUri);
        cacheDownloadingIntent.putExtra("com.example.preangluktungs.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(cacheDownloadingIntent);
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent cacheDownloadedIntent = new Intent();
        cacheDownloadedIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.DOWNLOADED");
        cacheDownloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheDownloadedIntent.putExtra("com.example.preangluktungs.extra.FROM_URI", fromUri);
        cacheDownloadedIntent.putExtra("com.example.preangluktungs.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(cacheDownloadedIntent);
    }

    /**
     * Sent when requestDownload finds the file already stored and present on disk, in place of
     * starting a download.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent cacheAlreadyInCacheIntent = new Intent();
        cacheAlreadyInCacheIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.ALREADY_IN_CACHE");
        cacheAlreadyInCacheIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheAlreadyInCacheIntent.putExtra("com.example.preangluktungs.extra.FROM_URI", fromUri);
        cacheAlreadyInCacheIntent.putExtra("com.example.preangluktungs.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(cacheAlreadyInCacheIntent);
    }

    /**
     * Sent for normal loads of the current file and for successful merges alike; only the filename
     * tells them apart.
     */
    final void broadcastLoaded(String loadedFilename) {
        Intent cacheLoadedIntent = new Intent();
        cacheLoadedIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.LOADED");
        cacheLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheLoadedIntent.putExtra("com.example.preangluktungs.extra.FILENAME", loadedFilename);
        broadcastManager.sendBroadcast(cacheLoadedIntent);
    }

    private void broadcastSaved(String savedFilename) {
        Intent cacheSavedIntent = new Intent();
        cacheSavedIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.SAVED");
        cacheSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheSavedIntent.putExtra("com.example.preangluktungs.extra.FILENAME", savedFilename);
        broadcastManager.sendBroadcast(cacheSavedIntent);
    }

    /**
     * Shared by deleteCallback and deleteCache, so listeners receive the same action whichever of
     * them removed the file.
     */
    final void broadcastDeleted(String fromUri, String toPath) {
        Intent cacheDeletedIntent = new Intent();
        cacheDeletedIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.DELETED");
        cacheDeletedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheDeletedIntent.putExtra("com.example.preangluktungs.extra.FROM_URI", fromUri);
        cacheDeletedIntent.putExtra("com.example.preangluktungs.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(cacheDeletedIntent);
    }

    /**
     * Used for both cancelled loads and cancelled saves under the same action; listeners can tell
     * them apart only by the filename.
     */
    final void broadcastCancelled(String cancelledFilename) {
        Intent cacheCancelledIntent = new Intent();
        cacheCancelledIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.CANCELLED");
        cacheCancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheCancelledIntent.putExtra("com.example.preangluktungs.extra.FILENAME", cancelledFilename);
        broadcastManager.sendBroadcast(cacheCancelledIntent);
    }

    /**
     * Sends an ERROR with an empty FILE and no message, for failures that have no item to name.
     */
    final void broadcastError() {
        Intent cacheErrorIntent = new Intent();
        cacheErrorIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.ERROR");
        cacheErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheErrorIntent.putExtra("com.example.preangluktungs.extra.FILE", "");
        broadcastManager.sendBroadcast(cacheErrorIntent);
    }

    final void broadcastErrorWithMessage(String fromUri, String errorMessage) {
        Intent cacheErrorIntent = new Intent();
        cacheErrorIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.ERROR");
        cacheErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cacheErrorIntent.putExtra("com.example.preangluktungs.extra.ERROR_MESSAGE", errorMessage);
        cacheErrorIntent.putExtra("com.example.preangluktungs.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(cacheErrorIntent);
    }

    /**
     * The state travels as the enum constant's name string.
     */
    final void broadcastStatusChange(String fromUri, CacheItem.State newState) {
        Intent statusChangeIntent = new Intent();
        statusChangeIntent.setAction("com.example.preangluktungs.AudioCache.broadcast.STATUS_CHANGE");
        statusChangeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusChangeIntent.putExtra("com.example.preangluktungs.extra.STATUS", newState.name());
        statusChangeIntent.putExtra("com.example.preangluktungs.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(statusChangeIntent);
    }

    /**
     * The filename must be non-null; an empty one is ignored. If it is the current file, nothing
     * happens. If no file is current yet, the new file is adopted and the present entries are
     * merged in. Otherwise the present map is registered and saved under the old name, and the
     * service switches without merging. Example: current a, set b saves a's map as a, then makes b
     * current, reusing a registered b map or starting a load of b.
     */
    public final void setCurrentFilename(String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFilename)) {
                    // nothing to do.
                    return;
                }
                else if (currentFilename == null || currentFilename.length() <= 0) {
                    switchToCache(filename, true);
                    return;
                }
                // save the information we have
                registerCache(currentFilename, cache);
                saveItem(currentFilename);
            }
            // Also reached when cache is null, in which case nothing is saved and no entries are
            // merged.
            switchToCache(filename, false);
        }
    }

    /**
     * This and the other item setters act on whichever map is current and do nothing while cache
     * is null, as after onDestroy.
     */
    public final void setItemSize(String fromUri, int size) {
        if (cache != null) {
            cache.setItemSize(fromUri, size);
        }
    }

    public final void setItemState(String fromUri, CacheItem.State state) {
        if (cache != null) {
            cache.setItemState(fromUri, state);
        }
    }

    public final void setItemFlag(String fromUri, boolean isStored) {
        if (cache != null) {
            cache.setStored(fromUri, isStored);
        }
    }

    public final void setItemSizeAndState(String fromUri, int size, CacheItem.State state) {
        if (cache != null) {
            cache.setItemSizeAndState(fromUri, size, state);
        }
    }

    private void addPendingDownload(String fromUri) {
        // Created on first use and reset to null by the removal paths once it empties.
        if (pendingDownloads == null) { pendingDownloads = new ArraySet<>(); }
        pendingDownloads.add(fromUri);
    }

    final boolean isDownloading(String fromUri) {
        // Null-safe for both the set and the URI, so it can be called before any download or with
        // a missing extra.
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    /**
     * Built once and reused for every download and progress update. The "audio_cache" channel id
     * must match the channel created in onCreate on Android O and later. setOnlyAlertOnce keeps
     * progress updates silent.
     */
    private NotificationCompat.Builder buildDownloadNotification() {
        if(notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(
                    getApplicationContext(),
                    "audio_cache")

                .setContentTitle(getString(R.string.status_downloading))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setShowWhen(false);
        }
        return notificationBuilder;
    }

    public final boolean downloadFile(String fromUri) {
        // A plain download: no overwrite, no autoplay and no autoplay intent.
        return requestDownload(fromUri, false, false, null);
    }

    /**
     * Returns true when the URI is already pending, when it is stored and its file exists, or when
     * a download was started. It returns false when there is no map, the URI is empty or the
     * network is unavailable. Only a started download raises foregroundCount, so only that case
     * owes a later decrement.
     */
    public final boolean requestDownload(final String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // The pending check runs before the map and URI checks, so a pending URI returns true even
        // if the current map has since changed.
        if(isDownloading(fromUri)) {
            // already downloading it.
            return true;
        }
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            // The stored flag alone is not enough; when its file is gone, the code falls through
            // and downloads it again.
            if (!overwrite && cache.isStored(fromUri)) {
                String path = cache.getFilePath(fromUri);
                File file = new File(path);
                if (file.exists()) {
                    cache.setItemState(fromUri, CacheItem.State.READY);
                    broadcastAlreadyInCache(fromUri, path);
                    return true;// already have it.
                }
            }

            if (NetworkChecker.isAvailable()) {
                // start downloading the file.
                cache.setItemState(fromUri, CacheItem.State.QUEUED);

                File cacheDir = new File(cache.getDirectory());
                // The result of mkdirs is ignored; it also returns false when the directory
                // already exists.
                cacheDir.mkdirs();
                String toPath = cache.createFilePath(fromUri);

                // The path is recorded on the item before the intent reads it back two lines
                // below.
                cache.setFilePath(fromUri, toPath);

                Intent download = new Intent(this, FileDownloader.class);
                download.putExtra("com.example.preangluktungs.extra.FROM_URI", fromUri);
                download.putExtra("com.example.preangluktungs.extra.TO_PATH", cache.getFilePath(fromUri));
                download.putExtra("com.example.preangluktungs.extra.ACCEPT_HEADER", "audio/*");
                download.putExtra("com.example.preangluktungs.extra.AUTOPLAY", autoplay);
                // The current filename travels with the download so that its results can be
                // matched to this file even after a switch.
                download.putExtra("com.example.preangluktungs.extra.AUDIO_CACHE_FILENAME", currentFilename);
                download.putExtra("com.example.preangluktungs.extra.TIMESTAMP", System.currentTimeMillis());
                if(autoplayIntent != null) {
                    download.putExtra("com.example.preangluktungs.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                // The overwrite argument only decides whether the stored-file shortcut above is
                // skipped; the downloader is always given false here.
                download.putExtra("com.example.preangluktungs.extra.OVERWRITE", false);
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                download.putStringArrayListExtra("com.example.preangluktungs.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                // Raises the count and enters the foreground before the downloader starts, so its
                // first broadcast finds the notification in place.
                startForegroundNotification(
                    buildDownloadNotification()
                    .setContentText("")
                    .build());
                startService(download);

                // Added after the download starts, so a repeat request for the same URI returns
                // true at the top.
                addPendingDownload(fromUri);
                return true;
            }
        }
        return false;
    }

    /**
     * A cancel is sent only while the item is QUEUED or DOWNLOADING; the downloader's CANCELLED
     * broadcast then updates the state and the foreground count.
     */
    public final void cancelDownload(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.State state = cache.getState(fromUri);
            if(state == CacheItem.State.QUEUED || state == CacheItem.State.DOWNLOADING) {
                Intent cancel = new Intent(FileDownloader.ACTION_CANCEL, null, this.getApplicationContext(), FileDownloader.class);
                cancel.putExtra("com.example.preangluktungs.extra.FROM_URI", fromUri);
                cancel.putExtra("com.example.preangluktungs.extra.TIMESTAMP", System.currentTimeMillis());
                cancel.putExtra("com.example.preangluktungs.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(cancel);
            }
        }
    }

    public final boolean deleteCache(String fromUri) {
        // Requires the network to be available as well as a stored item; any failed check returns
        // false.
        if(cache != null && fromUri != null && fromUri.length() > 0 && NetworkChecker.isAvailable() && cache.isStored(fromUri)) {
            final String path = cache.getFilePath(fromUri);
            // Returns true once the checks above pass, even when the path is empty or the deletion
            // finishes later; the outcome arrives as a DELETED or ERROR broadcast.
            if(path != null && path.length() > 0) {
                File file = new File(path);
                if(file.exists()) {
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteListener() {
                        @Override
                        public void onDeleted(boolean deleted) {
                        // Runs when the task finishes and updates whichever map is current at that
                        // point.
                        if(deleted) {
                            cache.setStored(fromUri, false);
                            cache.setItemState(fromUri, CacheItem.State.READY);
                            broadcastDeleted(fromUri, path);
                        }
                        else {
                            broadcastErrorWithMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                        }
                        }
                    });
                    task.execute(path);
                }
                else {
                    // The file is already gone, so the item is only cleared, and no broadcast is
                    // sent.
                    cache.setStored(fromUri, false);
                    cache.setItemState(fromUri, CacheItem.State.READY);
                }
            }
            return true;
        }
        return false;
    }

    public final CacheItem getCacheItem(String fromUri) {
        // With no map these getters fall back to an empty item, false or an empty string.
        return (cache != null) ? cache.getItem(fromUri) : CacheItem.empty();
    }

    public final boolean hasItem(String fromUri) {
        return (cache != null) ? cache.hasItem(fromUri) : false;
    }

    public final boolean isStored(String fromUri) {
        return (cache != null) ? cache.isStored(fromUri) : false;
    }

    public final String getFilePath(String fromUri) {
        return (cache) != null ? cache.getFilePath(fromUri) : "";
    }

    public final String getCachedFileName(String fromUri) {
        return (cache) != null ? cache.getFileName(fromUri) : "";
    }

    public final String getCacheDirectory() {
        return (cache) != null ? cache.getDirectory() : "";
    }

    /**
     * lastChangeTime moves on every item state change and on each LOADED. lastSavedTime moves only
     * when the saver confirms the save this service asked for, to the time that save started, so a
     * failed or cancelled save, and a change made while it ran, stay counted as unsaved.
     */
    private boolean hasUnsavedChanges() {
        return (lastChangeTime > lastSavedTime);
    }

    /**
     * Skips names marked as not found and the current file; otherwise it starts the loader in
     * merge mode, so the loader receiver routes a LOADED to mergeAndDelete and a FILE_NOT_FOUND to
     * markNotFound. It does not touch loadingFilename, so it can run alongside a normal load. The
     * name must be non-null.
     */
    public final void loadAndMerge(String mergeFilename) {
        if(mergeFilename.length() > 0) {
            boolean mergeNotFound = false;
            SharedPreferences settings = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if(settings != null) {
                mergeNotFound = settings.getBoolean("notfound_" + mergeFilename, false);
            }
            if(!mergeNotFound) {
                if(!mergeFilename.equals(currentFilename)) {
                    // start up a load operation for the target.
                    Intent mergeIntent = new Intent(this, AudioCacheLoader.class);
                    mergeIntent.putExtra("com.example.preangluktungs.extra.FILENAME", mergeFilename);
                    mergeIntent.putExtra("com.example.preangluktungs.extra.MERGE_AND_DELETE", true);
                    startService(mergeIntent);
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new ServiceBinder<>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, since the receivers registered below and every broadcast helper depend on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        NetworkChecker.context = getApplicationContext();
        // Static and shared by all maps; requestDownload creates the directory before each
        // download.
        AudioCacheMap.directory = new File(getCacheDir(), "audio").getPath();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the channel is low importance and
        // hidden from the lock screen.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel myNotificationChannel = new NotificationChannel(
                "audio_cache",
                getString(R.string.audio_manager_notification_channel),
                NotificationManager.IMPORTANCE_LOW);
            myNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            myNotificationChannel.setShowBadge(false);
            myNotificationChannel.enableLights(false);
            myNotificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(myNotificationChannel);
        }

        // The field initializer has usually made a map already; it is replaced only when null or
        // EMPTY.
        if(cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getDefaultSize(), deleteCallback);
        }
        // The status listener is attached here because the field initializer's map was created
        // without one.
        cache.statusListener = cacheStatusListener;

        // Each receiver is registered only once, guarded by its field being null, so a second
        // onCreate on the same instance does not register it twice.
        if(downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.preangluktungs.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.example.preangluktungs.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.example.preangluktungs.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.example.preangluktungs.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.example.preangluktungs.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            broadcastManager.registerReceiver(downloaderReceiver, filter);
        }

        if(saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.preangluktungs.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.preangluktungs.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.preangluktungs.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            broadcastManager.registerReceiver(saverReceiver, filter);
            // A newly registered saver receiver starts with no save tracked.
            savingFilename = "";
        }

        if(loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.preangluktungs.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.example.preangluktungs.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.example.preangluktungs.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.example.preangluktungs.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            broadcastManager.registerReceiver(loaderReceiver, filter);
            // A newly registered loader receiver starts with no load tracked.
            loadingFilename = "";
        }

        if(updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.preangluktungs.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.example.preangluktungs.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.example.preangluktungs.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            broadcastManager.registerReceiver(updaterReceiver, filter);
        }
    }

    /**
     * Receivers are unregistered first, so no result is handled during teardown; the save started
     * next therefore finishes without this service seeing its result. Detaching the listeners and
     * dropping the map afterwards turns the item setters into no-ops.
     */
    @Override
    public void onDestroy() {
        if(downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if(loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if(updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Saves under currentFilename and does nothing if no file is current.
        saveIfChanged();

        if(cache != null) {
            cache.statusListener = null;
            cache.deleteCallback = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() { super.onLowMemory(); }

    /**
     * Expects a non-null intent with an action. START and SET_ITEM only start or keep the service.
     * SAVE_CACHE and LOAD_CACHE fall back to the current file when no name is given, and with
     * ONLY_IF_CHANGED a save is skipped when nothing has changed. START_NOT_STICKY means the
     * system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String intentAction = intent.getAction();

        if(intentAction.equals("com.example.preangluktungs.AudioCache.action.START")) {
        }
        else if(intentAction.equals("com.example.preangluktungs.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
            if((filename == null || filename.length() == 0) && (currentFilename != null && currentFilename.length() > 0)) {
                filename = currentFilename;
            }

            boolean onlyIfChanged = intent.getBooleanExtra("com.example.preangluktungs.extra.ONLY_IF_CHANGED", false);
            if(!onlyIfChanged || hasUnsavedChanges()) {
                saveItem(filename);
            }
        }
        else if(intentAction.equals("com.example.preangluktungs.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.example.preangluktungs.extra.FILENAME");
            if((null == filename || filename.length() == 0) && (null != currentFilename && currentFilename.length() > 0)) {
                filename = currentFilename;
            }
            startLoading(filename);
        }
        else if(intentAction.equals("com.example.preangluktungs.AudioCache.action.SET_ITEM")) {
        }
        else if(intentAction.equals("com.example.preangluktungs.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.example.preangluktungs.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.example.preangluktungs.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.example.preangluktungs.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.preangluktungs.extra.AUTOPLAY_INTENT");

            // The result is not used; success or failure reaches listeners through the broadcasts
            // that requestDownload and the downloader receiver send.
            requestDownload(fromUri, overwrite, autoplay, autoplayIntent);
        }
        else if(intentAction.equals("com.example.preangluktungs.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.example.preangluktungs.extra.FROM_URI");
            deleteCache(fromUri);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) { super.onTaskRemoved(rootIntent); }
}
