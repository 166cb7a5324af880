/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * both as a local broadcast and as a status string kept in SharedPreferences. onHandleIntent
 * dispatches on the action: LOAD reads a file through a PlaylistLoader with an age check, EXPAND
 * builds a larger playlist from string-array resources through a PlaylistExpander and can save it
 * afterwards, and SAVE writes the current playlist. The static current playlist is the shared
 * state between actions: EXPAND and SAVE read it, so a LOAD or setCurrentPlaylist must come first.
 * CANCEL is acted on in onStartCommand on the main thread. It sets volatile flags and cancel modes
 * that the worker checks after each step.
 */
package com.welrivex.preangluktungs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1577196222_0acacae8fb_PlaylistManager extends IntentService {
    /**
     * Serves as the prefix of every action and broadcast name and also as the SharedPreferences
     * file that holds the persisted status.
     */
    private static final String BASE_NAME = "com.welrivex.preangluktungs.Audioplayer_1577196222_0acacae8fb.PlaylistManager";
    /**
     * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once set by a CANCEL, this is never cleared, so any later LOAD or EXPAND handled by the same
     * service instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status. It is used for broadcast extras and for the SAVING
     * check in onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a single service instance within the process. It is replaced only
     * after a successful load or expansion, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager localBroadcastManager;

    public static String getActionPrefix() {
        return BASE_NAME + ".";
    }

    /**
     * Builds an explicit LOAD intent for this service.
     */
    static Intent createLoadIntent(Context c, String fileName) {
        Intent i = new Intent(BASE_NAME + ".action.LOAD", null, c, Audioplayer_1577196222_0acacae8fb_PlaylistManager.class);
        i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
        // A maximum age of 0 disables the age check
        i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }

    public Audioplayer_1577196222_0acacae8fb_PlaylistManager() {
        super("Audioplayer_1577196222_0acacae8fb_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when the preferences or the key are missing. The stored text is always an
     * enum name written by saveStatus, so valueOf maps it back.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences p = c.getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        if (p != null) {
            if (p.contains("STATUS")) {
                result = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * The time is taken before reading, and age is the time since the loader's timestamp. For
     * example, with maxAge 86400000 and a timestamp 90000000 ms old, age exceeds maxAge, so the
     * status becomes STALE and null is returned. A negative age, from a timestamp in the future,
     * is also stale. A maxAge of 0 accepts any age.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        try {
            long now = System.currentTimeMillis();
            loader.load(this, fileName);
            // A cancelled read returns null without changing the status set by the caller; a
            // failed one sets ERROR_LOADING.
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = now - loader.timestamp;
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    result = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(result);
                }
            } else if (!loader.isCancelled()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /**
     * Counts EXPANDING as busy loading, but not SAVING.
     */
    static boolean isBusyLoading(ContextWrapper c) {
        boolean result = false;
        PlaylistStatus s = readStatus(c);
        result = (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
        return result;
    }

    static boolean isExpanding(ContextWrapper c) {
        boolean result = false;
        PlaylistStatus s = readStatus(c);
        result = (s == PlaylistStatus.EXPANDING);
        return result;
    }

    /**
     * True for SAVING or EXPANDING only; a plain LOAD does not count.
     */
    static boolean isWorking(ContextWrapper c) {
        boolean result = false;
        PlaylistStatus s = readStatus(c);
        result = (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast. onCreate runs before the first onHandleIntent.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is not marked cancelled, so an in-progress save is left to
        // finish.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = null;
        String fileName = null;
        if (intent != null) {
            action = intent.getAction();
            if ((BASE_NAME + ".action.LOAD").equals(action)) {
                // Status goes to LOADING before any checks, so pollers see the service busy at
                // once.
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                long maxAge = intent.getLongExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty file name fails right away, without creating a loader.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist p = loadPlaylist(fileName, maxAge);
                    // Checked after loadPlaylist returns. Any cancellation overrides the status
                    // that loadPlaylist set, and the caller gets an ERROR broadcast instead of a
                    // loaded or not-loaded one.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        if (p != null) {
                            Intent i = new Intent();
                            i.setAction(BASE_NAME + ".broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = p;
                            i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
                            i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", p.id);
                            localBroadcastManager.sendBroadcast(i);
                        } else {
                            // Reached with the status left by loadPlaylist, which is NOT_FOUND,
                            // STALE or ERROR_LOADING, and that status is passed in the STATUS
                            // extra.
                            Intent i = new Intent();
                            i.setAction(BASE_NAME + ".broadcast.PLAYLIST_NOT_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
                            i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
                            localBroadcastManager.sendBroadcast(i);
                        }
                    }
                }
            } else if ((BASE_NAME + ".action.EXPAND").equals(action)) {
                Playlist result = null;
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the current playlist and fails with ERROR_EXPANDING when none
                // has been set.
                Playlist rawPlaylist = getCurrentPlaylist();
                if (rawPlaylist != null) {
                    String playlistId = rawPlaylist.id;
                    // Each missing resource-id extra comes back as 0.
                    int fileNamesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
                    // Only an empty name is excluded here. A null name with the flag set still
                    // reaches savePlaylist, which rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !"".equals(fileName) &&
                                    intent.getBooleanExtra("com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                            false);
                    // Checks for an earlier CANCEL before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rawPlaylist.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander keeps the raw playlist's id and title and copies its
                            // description, category, author and cover image, then adds tracks from
                            // the four parallel arrays.
                            expander = new Playlist.PlaylistExpander(rawPlaylist.id, rawPlaylist.title);
                            String[] fileNames = res.getStringArray(fileNamesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            expander.description = rawPlaylist.description;
                            expander.category = rawPlaylist.category;
                            expander.author = rawPlaylist.author;
                            expander.coverImage = rawPlaylist.coverImage;
                            result = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                        }
                    }
                    // An expander cancelled during building wins over a built result, so that
                    // result is dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(result);
                        Intent i = new Intent();
                        i.setAction(BASE_NAME + ".broadcast.PLAYLIST_EXPANDED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the raw one, so a later SAVE writes the
                        // expanded version.
                        currentPlaylist = result;
                        i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", result.id);
                        localBroadcastManager.sendBroadcast(i);
                        // Saving runs after the EXPANDED broadcast. Receivers therefore see the
                        // status move from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(result, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((BASE_NAME + ".action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current at the time this intent is handled.
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME"));
            } else if ((BASE_NAME + ".action.CANCEL").equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Rejects a missing playlist or file name with ERROR_SAVING and an ERROR broadcast
        // carrying the name.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces the field, so a CANCEL arriving now targets this save.
            loader = new Playlist.PlaylistLoader(playlist);
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            if ((BASE_NAME + ".action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void setStatus(PlaylistStatus newStatus) {
        // Updates memory and preferences together. commit writes synchronously, so readStatus sees
        // the new value once this returns.
        status = newStatus;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus s) {
        SharedPreferences p = getSharedPreferences(BASE_NAME, Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString(key, s.name());
                e.commit();
            }
        }
    }

    /**
     * The STATUS extra carries the current status. The file name and playlist id are added only
     * when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent i = new Intent();
        i.setAction(BASE_NAME + ".broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcastManager.sendBroadcast(i);
    }

    /**
     * Reports a finished save, with the file name as its only extra.
     */
    private void broadcastPlaylistSaved(String fileName) {
        Intent i = new Intent();
        i.setAction(BASE_NAME + ".broadcast.PLAYLIST_SAVED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(i);
    }
}
