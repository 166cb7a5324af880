package com.welrivex.preangluktungs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A service for loading, expanding and saving playlists in the background.
 * <p/>
 * <p>The current status is stored in shared preferences, and the results of each action are
 * reported to the client through local broadcasts. Failed or cancelled requests broadcast an
 * ERROR action.</p>
 */
public class Audioplayer_1577197112_51599c58fa_PlaylistManager extends IntentService {

    /**
     * Intent action to tell the service to load a playlist from local storage.
     * Success is reported with PLAYLIST_LOADED, failure with PLAYLIST_NOT_LOADED or ERROR.
     */
    static final String INTENT_ACTION_LOAD = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.action.LOAD";

    /**
     * Intent action to tell the service to expand the current playlist with the tracks listed in
     * resource arrays.
     */
    static final String INTENT_ACTION_EXPAND = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.action.EXPAND";
    /**
     * Intent action to tell the service to save the current playlist.
     * Success is reported with PLAYLIST_SAVED, failure with ERROR.
     */
    static final String INTENT_ACTION_SAVE = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.action.SAVE";

    /**
     * Intent action to tell the service to cancel a running load or expansion and stop itself.
     */
    static final String INTENT_ACTION_CANCEL = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.action.CANCEL";

    /** Intent broadcast action indicating the current playlist was expanded. */
    static final String INTENT_ACTION_PLAYLIST_EXPANDED = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** Intent broadcast action indicating the current playlist was saved. */
    static final String INTENT_ACTION_PLAYLIST_SAVED = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Intent broadcast action indicating a playlist was loaded. */
    static final String INTENT_ACTION_PLAYLIST_LOADED = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** Intent broadcast action indicating a playlist was not loaded. */
    static final String INTENT_ACTION_PLAYLIST_NOT_LOADED = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** Intent broadcast action indicating a request to the PlaylistManager failed or was cancelled. */
    static final String INTENT_ACTION_ERROR = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.broadcast.ERROR";

    /**
     * Extra indicating the filename to load from (for a LOAD operation), or to save to (for a SAVE
     * operation).
     */
    static final String EXTRA_FILENAME = "com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME";

    /**
     * Extra indicating the maximum age in milliseconds of a saved playlist for it to be loaded.
     * A value of 0 or less disables the check.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Extra holding the id of the playlist that a broadcast refers to.
     */
    static final String EXTRA_PLAYLIST_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Extras holding the resource ids (ints) of the string arrays of files/titles/descriptions/track
     * types for the EXPAND operation.
     */
    static final String EXTRA_FILES_RES_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Extra indicating whether to save the newly expanded playlist in an EXPAND operation.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Extra holding the name of the current status in broadcasts.
     */
    static final String EXTRA_STATUS = "com.sampledev.preangluktungs.PlaylistManager.extra.STATUS";

    /** Name of shared preferences file */
    static final String PREFS_NAME = "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager";

    /** Name of shared preference key to use for saving status locally */
    static final String PREF_STATUS = "STATUS";

    /** Broadcast manager */
    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread, and both read and write these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader storage;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /** Returns the default action prefix */
    public static String getActionPrefix() {

        // Every action and broadcast constant above begins with this string, including the
        // trailing dot; the extras use a shorter prefix.
        return "com.sampledev.preangluktungs.Audioplayer_1577197112_51599c58fa.PlaylistManager.";
    }

    /**
     * Returns the saved playlist status. If no status has been saved yet, then
     * {@code PlaylistStatus.UNKNOWN} is returned.
     */
    static PlaylistStatus readStatus(ContextWrapper owner) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = owner.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // the status is missing on first run after install, or if it's been cleared
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // A stored name that no longer matches a PlaylistStatus constant makes valueOf throw
            // IllegalArgumentException.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     */
    public Audioplayer_1577197112_51599c58fa_PlaylistManager() {

        // IntentService uses this name for its worker thread.
        super("Audioplayer_1577197112_51599c58fa_PlaylistManager");
    }

    /**
     * Convenience method to create a load intent that loads the playlist regardless of its age.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(INTENT_ACTION_LOAD, null, context, Audioplayer_1577197112_51599c58fa_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the age check; without this extra, onHandleIntent falls back to one day.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1577197112_51599c58fa_PlaylistManager.currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper owner) {
        return readStatus(owner) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper owner) {
        PlaylistStatus status = readStatus(owner);
        // EXPANDING counts as loading, and in isSaving as saving, because an expansion may save
        // its result afterwards.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper owner) {
        PlaylistStatus status = readStatus(owner);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @see IntentService#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // save a reference to the broadcast manager used to report results
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * @see IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {

        // stop the loader if it is still busy, unless the playlist is being saved
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isLoading() || storage.isSaving())) {
            // A playlist in SAVING status is left to finish; otherwise a reader or writer still
            // busy is marked cancelled.
            storage.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        }

        // stop the expander if it is still busy expanding a playlist
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        // Called last; IntentService shuts down its worker thread here.
        super.onDestroy();
    }

    /**
     * @see IntentService#onHandleIntent(Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // READ PLAYLIST file
            // -------------------------------------------------------------------------------------

            if (INTENT_ACTION_LOAD.equals(action)) {
                // Set before the filename check, so an empty filename moves from LOADING to
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means a one-day limit, not an unlimited one.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // if no filename or an empty string was provided, return an error
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Checked after the load returns, so a playlist read just before a CANCEL is
                // dropped and never published.
                if (cancelled || (storage != null && storage.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(INTENT_ACTION_PLAYLIST_LOADED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced only on a successful, uncancelled load.
                    currentPlaylist = playlist;
                    resultIntent.putExtra(EXTRA_FILENAME, filename);
                    resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(resultIntent);
                } else {
                    // report the current status and the file that could not be loaded, to allow
                    // the client to take some form of action (such as recreating the playlist)
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(INTENT_ACTION_PLAYLIST_NOT_LOADED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status here is STALE, NOT_FOUND or ERROR_LOADING, the last also when the
                    // file opened but was empty.
                    resultIntent.putExtra(EXTRA_STATUS, status.name());
                    resultIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(resultIntent);
                }

                // process an expand action
            } else if (INTENT_ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Copy of the static field, so a concurrent setCurrentPlaylist cannot change which
                // playlist is expanded.
                final Playlist curPlaylist = currentPlaylist;
                if (curPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String curPlaylistId = curPlaylist.id;
                boolean saveAfterExpanding = false;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename also passes this check; savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                    saveAfterExpanding = true;
                }

                // a cancel that arrived before this intent skips the expansion and is reported once
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, curPlaylistId);
                    return;
                } else {
                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(curPlaylist.id, curPlaylist.title);
                        // Each of the four ids is needed: an id of 0 makes getStringArray
                        // throw Resources.NotFoundException.
                        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        int descrsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        String[] fileList = resources.getStringArray(filesResId);
                        String[] titleList = resources.getStringArray(titlesResId);
                        String[] descrList = resources.getStringArray(descrsResId);
                        String[] trackTypesList = resources.getStringArray(trackTypesResId);
                        // take the remaining settings from the current playlist
                        expander.description = curPlaylist.description;
                        expander.author = curPlaylist.author;
                        expander.artwork = curPlaylist.artwork;
                        expander.category = curPlaylist.category;
                        playlist = expander.addTracks(fileList, titleList, descrList, trackTypesList).build();
                    }
                }

                // if the expansion was cancelled while expanding, then do not publish the new playlist
                if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, curPlaylistId);
                    return;
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the expanded playlist; currentPlaylist is replaced only
                    // afterwards.
                    AudioService.onPlaylistExpanded(playlist);
                    Intent resultIntent = new Intent();
                    resultIntent.setAction(INTENT_ACTION_PLAYLIST_EXPANDED);
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(resultIntent);
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, curPlaylistId);
                    return;
                }
                // Runs after the EXPANDED broadcast, so listeners see EXPANDED first, then SAVED
                // or ERROR.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }

                // process a SAVE playlist action
                // -------------------------------------------------------------------------------------

            } else if (INTENT_ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds when this intent is dequeued; null gives
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
        }
    }

    /**
     * Handles the CANCEL intent action as soon as it arrives, before the queued intents are
     * processed, to cancel a running load or expansion and stop the service.
     * <p/>
     * {@see #INTENT_ACTION_CANCEL}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as CANCEL arrives, while onHandleIntent may still be
        // busy on the worker thread.
        if (intent != null) {
            if (INTENT_ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (storage != null) {
                    storage.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service even with intents still queued;
                // onDestroy then cancels any loader or expander still busy.
                stopSelf();
            }
        }
        // call this last so that the intent is still queued as usual
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads a playlist from internal storage and returns the resulting playlist. Loads the playlist
     * <em>only<em/> if it is not older than the specified maxAgeMillisecs.
     *
     * @param filename        Read playlist filename
     * @param maxAgeMillisecs Threshold age for loading a playlist (if the playlist is older than the
     *                        threshold then it is not loaded); 0 or less disables the check.
     * @return Playlist loaded from internal storage, or null if it could not be loaded or is older
     * than {@code maxAgeMillisecs}.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        storage = new Playlist.PlaylistLoader();
        try {
            // Taken before the load, so time spent reading does not add to the file's age.
            long curTimestamp = System.currentTimeMillis();
            storage.load(this, filename);
            // An empty file returns null with ERROR_LOADING; a cancel sets no status here.
            if (!storage.isCancelled() && !storage.hasFailed()) {
                // For example, a timestamp 3600000 ms before now with a one-day max
                // (86400000) loads. A negative value (file dated in the future) is STALE
                // unless the check is disabled.
                final long elapsedTimeMillisecs = curTimestamp - storage.timestamp;
                // use the saved playlist only if the time elapsed since it was saved (in
                // milliseconds) is within the specified maximum age
                if (maxAgeMillisecs <= 0 ||
                        (elapsedTimeMillisecs >= 0 && elapsedTimeMillisecs <= maxAgeMillisecs)) {
                    playlist = storage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told here; the LOADED broadcast comes later from
                    // onHandleIntent.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (!storage.isCancelled()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // A missing file is reported as NOT_FOUND, kept apart from read errors.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Saves the given playlist to the specified filename and broadcasts the results of the save.
     *
     * @param curPlaylist Playlist to save
     * @param filename    Write playlist filename
     */
    private void savePlaylist(Playlist curPlaylist, String filename) {
        // the save fails if there is no playlist or no filename to save it to

        if (curPlaylist != null && filename != null && !"".equals(filename)) {
            // Set again because the expand path arrives here with status EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Replaces any loader, so a later CANCEL targets this writer; onDestroy leaves it
            // alone while SAVING.
            storage = new Playlist.PlaylistLoader(curPlaylist);

            // serialize and handle any errors that may occur
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or an IOException.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the current playlist manager status and saves it locally.
     *
     * @param status New playlist status to save
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first so that broadcasts, which read it, carry the new status.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Broadcasts that the playlist was saved.
     *
     * @param filename Name of playlist file that was saved
     */
    private void broadcastSaved(String filename) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(INTENT_ACTION_PLAYLIST_SAVED);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(resultIntent);
    }

    /**
     * Saves the current playlist status.
     *
     * @param prefKey Preference key to save the status under
     * @param status  New status of playlist operation
     */
    private void saveStatus(String prefKey, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefKey, status.name());
                // commit writes synchronously, so readStatus elsewhere sees the value once
                // setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts an error together with the current status.
     *
     * @param filename   Playlist filename (from a load or save operation)
     * @param playlistId Playlist id (from expand operation)
     * @see {@link PlaylistStatus}
     *      {@link LocalBroadcastManager}
     */
    private void broadcastError(String filename, String playlistId) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(INTENT_ACTION_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // add error status
        resultIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            resultIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(resultIntent);
    }

}
