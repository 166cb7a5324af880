/*
 * Loads, expands and saves playlists on the IntentService worker thread, reports each outcome
 * through local broadcasts, and keeps a status value in private shared preferences that other
 * components read through the static helpers. onHandleIntent picks a branch by comparing the
 * action with getActionPrefix plus a suffix. LOAD goes through loadPlaylist and a PlaylistLoader.
 * EXPAND builds a new playlist from the current playlist and four string-array resources with a
 * PlaylistExpander. SAVE writes the current playlist. The static currentPlaylist is set when a
 * load or expansion succeeds and is read by EXPAND and SAVE, so with nothing set both end in an
 * error broadcast. Cancellation arrives through onStartCommand, which sets flags on the volatile
 * loader and expander and stops the service.
 */
package com.welrivex.preangluktungs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import com.welrivex.preangluktungs.Playlist.PlaylistExpander;
import com.welrivex.preangluktungs.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1577196988_1d85b9d952_PlaylistManager extends IntentService {

    /**
     * Holds the last value passed to setStatus; the broadcast helpers copy it into their STATUS
     * extra. It is volatile because onDestroy reads it on the main thread while the worker thread
     * writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared here, so any LOAD or EXPAND that this same
     * instance handles afterwards reports a cancelled status.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1577196988_1d85b9d952_PlaylistManager() {
        super("Audioplayer_1577196988_1d85b9d952_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader is left running, so destroying the service does
        // not interrupt a write. The expander below is cancelled whatever the status.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isLoading() || this.loader.isSaving())) {
                this.loader.cancelMode = PlaylistLoader.CancelMode.CANCEL;
            }
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * A maximum age of 0 turns off the staleness check in loadPlaylist, so a cached file of any
     * age loads as FRESH. Intents built elsewhere without the extra fall back to one day.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context,
                Audioplayer_1577196988_1d85b9d952_PlaylistManager.class);
        intent.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME");
                // Without the extra, a cached file older than one day counts as stale.
                long maxAgeMillis = intent.getLongExtra("com.sampledev.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                // A null or empty file name ends as ERROR_LOADING without touching the loader.
                if (fileName != null && !"".equals(fileName)) {
                    Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation takes precedence over the result. Even when loadPlaylist
                    // returned a playlist, and had already passed it to AudioService, it is not
                    // broadcast as loaded.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) ||
                            (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    }
                    else {
                        if (playlist != null) {
                            this.broadcastPlaylistLoaded(fileName, playlist);
                        }
                        else {
                            this.broadcastPlaylistNotLoaded(fileName);
                        }
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                }
            }
            else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    // The id is captured up front so that the error broadcasts below can name the
                    // source playlist.
                    String playlistId = playlist.id;
                    Playlist expandedPlaylist = null;
                    // Each id defaults to 0 and goes straight to getStringArray, so a caller must
                    // supply all four resource ids.
                    int filesResId =
                        intent.getIntExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId =
                        intent.getIntExtra("com.sampledev.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId =
                        intent.getIntExtra("com.sampledev.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId =
                        intent.getIntExtra("com.sampledev.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName =
                        intent.getStringExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test. With the flag set, the expansion is
                    // broadcast and savePlaylist then rejects the null name with ERROR_SAVING.
                    boolean saveAfterExpanding =
                        !"".equals(fileName) && intent.getBooleanExtra("com.sampledev.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    }
                    else {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // Stored in the field rather than a local so that onStartCommand and
                            // onDestroy can cancel it while addTracks is running.
                            this.expander =
                                    new PlaylistExpander(playlist.id, playlist.title);
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            this.expander.author = playlist.author;
                            this.expander.imageUrl = playlist.imageUrl;
                            this.expander.description = playlist.description;
                            this.expander.link = playlist.link;
                            expandedPlaylist =
                                    this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                    // The expander may be cancelled from the main thread after build returned, so
                    // this check comes before the result is accepted.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // AudioService is notified before the broadcast, which also replaces
                        // currentPlaylist. The save uses expandedPlaylist directly.
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        this.broadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, fileName);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                }
            }
            else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // Setting SAVING first also stops onDestroy from cancelling the loader that
                // savePlaylist creates.
                this.setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                String fileName = intent.getStringExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME");
                this.savePlaylist(playlist, fileName);
            }
            else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() +
                    "action.CANCEL").equals(action)) {
                // onStartCommand runs on the main thread before the intent is queued, so these
                // flags reach the load or expansion already running on the worker thread.
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.cancelMode = PlaylistLoader.CancelMode.CANCEL;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels the loader and expander again if they
                // are still busy.
                this.stopSelf();
            }
        }
        // The CANCEL intent is still queued by the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the load succeeds and the file is fresh. Every other outcome
     * returns null and leaves the reason in status, except a cancelled load, which leaves LOADING
     * for the caller to replace.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new PlaylistLoader();
        try {
            // The start time is taken before loading, so the age is measured against when the load
            // began.
            final long startTimeMillis = System.currentTimeMillis();

            loader.load(this, fileName);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long ageMillis = startTimeMillis - loader.timestamp;
                // Worked example: with the one-day default of 86,400,000 ms and a file timestamp
                // two days before the start, age is 172,800,000, which is greater than the
                // maximum, so the result is STALE and null. A timestamp later than the start gives
                // a negative age and is also stale. A maximum of 0 or less skips the check.
                if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (!loader.isCancelled()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Replaces the loader field with one that wraps the given playlist, so that cancellation
     * reaches the save. A null playlist, a null or empty name, or an IOException all fall through
     * to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, final String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new PlaylistLoader(playlist);
            try {
                this.loader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastPlaylistSaved(fileName);
                // Returning here skips the error reporting below.
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Can be called from any component without a running service. The stored string is always
     * written by saveStatus from an enum name, so valueOf maps it back. When no status has been
     * stored, the result is UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                contextWrapper.getSharedPreferences("com.sampledev.preangluktungs.Audioplayer_1577196988_1d85b9d952.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Updates both the field and the preference, so the in-service value and what the static
     * helpers see stay the same.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs =
                this.getSharedPreferences("com.sampledev.preangluktungs.Audioplayer_1577196988_1d85b9d952.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a status read right after setStatus returns
                // already sees the new value. Its boolean result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Counts EXPANDING as loading too, so callers treat an expansion as still producing the
     * playlist.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Covers the states that produce or write a new playlist. A plain LOAD is not counted.
     */
    static boolean isBusy(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Static, so it outlives any one service instance and is shared with every caller of the
     * accessors below.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, since LocalBroadcastManager delivers later on the main thread
            // and receivers can then call getCurrentPlaylist for the new playlist.
            setCurrentPlaylist(playlist);
            broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
            broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING.
        broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.STATUS", status.name());
        broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * Every caller sets the status just before this, so the STATUS extra tells receivers which
     * step failed or was cancelled. File name and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent broadcast = new Intent();
        broadcast.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The same prefix builds the intent actions, the broadcast actions and the comparisons in
     * onHandleIntent and onStartCommand, so changing it changes all of them together.
     */
    public static String getActionPrefix() {
        return "com.sampledev.preangluktungs.Audioplayer_1577196988_1d85b9d952.PlaylistManager.";
    }
}
