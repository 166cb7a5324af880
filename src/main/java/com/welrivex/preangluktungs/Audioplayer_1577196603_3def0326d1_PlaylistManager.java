/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. The static currentPlaylist links the steps: a
 * successful load or expand stores its result there, and expand and save read from it, so expand
 * and save work only after a load or after setCurrentPlaylist. Each status change is written to
 * shared preferences, so the static helpers can report progress without a service instance. Cancel
 * requests are handled in onStartCommand on the main thread, and they stop work already running on
 * the worker thread.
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

public class Audioplayer_1577196603_3def0326d1_PlaylistManager extends IntentService {

    /**
     * Set only by onStartCommand when a cancel intent arrives. Nothing shown clears it, so once
     * set it stays true for the rest of this instance's life. It is volatile because the main
     * thread writes it and the worker thread reads it.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus. broadcastError and the not-loaded broadcast send
     * its name, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and by each save. onStartCommand and onDestroy use whichever instance
     * is current to cancel it.
     */
    private volatile PlaylistLoader playlistStore;
    private volatile PlaylistExpander playlistExpander;
    // Playlist shared through the static accessors of this service.
    private static Playlist currentPlaylist;

    /**
     * Assigned in onCreate, which the framework runs before any intent is handled. Every broadcast
     * method depends on it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Every action and broadcast name begins with ACTION_PREFIX. The extra names below use a
     * different, shorter prefix.
     */
    private static final String ACTION_LOAD = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.action.CANCEL";
    private static final String PLAYLIST_LOADED = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.broadcast.ERROR";
    private static final String PLAYLIST_SAVED = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String NAME_FILENAME = "com.exampledev.preangluktungs.PlaylistManager.extra.FILENAME";
    private static final String NAME_MAX_AGE_MILLISECS = "com.exampledev.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String NAME_STATUS = "com.exampledev.preangluktungs.PlaylistManager.extra.STATUS";
    private static final String NAME_PLAYLIST_ID = "com.exampledev.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";
    private static final String NAME_FILES_RES_ID = "com.exampledev.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
    private static final String NAME_TITLES_RES_ID = "com.exampledev.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
    private static final String NAME_DESCRIPTIONS_RES_ID = "com.exampledev.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String NAME_TRACK_TYPES_RES_ID = "com.exampledev.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String NAME_SAVE_AFTER_EXPANDING = "com.exampledev.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Name of the preferences file where setStatus stores the status name under PREF_KEY_STATUS.
     */
    private static final String PREFS_NAME = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";
    private static final String ACTION_PREFIX = "com.exampledev.preangluktungs.Audioplayer_1577196603_3def0326d1.PlaylistManager.";

	public Audioplayer_1577196603_3def0326d1_PlaylistManager() {
		// IntentService uses this string to name its worker thread.
		super("Audioplayer_1577196603_3def0326d1_PlaylistManager");
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1577196603_3def0326d1_PlaylistManager.ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // The one-day default applies only when the extra is absent. createLoadIntent
                // always puts 0, and loadPlaylist treats 0 as no age limit.
                String filename = intent.getStringExtra(NAME_FILENAME);
                // Defaults to one day
                long maxAgeInMillisecs = intent.getLongExtra(NAME_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A null filename is left off the error broadcast, but an empty one is sent as an
                // empty extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);
                    // && binds tighter than ||, so any one of the three cancel signals is enough.
                    // A cancel takes priority even when a playlist came back, so it is not
                    // published, although loadPlaylist may already have passed it to AudioService.
                    // The expander test can match an expander left over from an earlier expand in
                    // this instance.
                    if (cancelled || playlistStore != null && playlistStore.isCancelled() ||
                            playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Send a broadcast to any registered receivers letting them know the
                        // playlist has been loaded...
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent, so receivers that call
                        // getCurrentPlaylist see the new playlist. The status stays FRESH, as
                        // loadPlaylist set it.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(NAME_FILENAME, filename);
                        broadcastIntent.putExtra(NAME_PLAYLIST_ID,
                                playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        // Broadcast failure to load...
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here the status is whatever loadPlaylist left, for example STALE,
                        // NOT_FOUND or ERROR_LOADING. It can also be FRESH if the store returned
                        // no playlist.
                        broadcastIntent.putExtra(NAME_STATUS, status.name());
                        broadcastIntent.putExtra(NAME_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (Audioplayer_1577196603_3def0326d1_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local, so the rest of the expansion uses
                // this snapshot even if setCurrentPlaylist replaces it meanwhile.
                Playlist playlistUnexpanded = currentPlaylist;
                Playlist playlistExpanded = null;
                if (playlistUnexpanded != null) {
                    String playlistUnexpandedId = playlistUnexpanded.id;
                    // A missing id comes back as 0, which getStringArray rejects by throwing
                    // Resources.NotFoundException. Callers must supply all four resource ids.
                    int filesResId = intent.getIntExtra(NAME_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(NAME_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(NAME_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(NAME_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(NAME_FILENAME);
                    // An empty filename turns saving off. A null filename passes this test when
                    // the flag is true, and then savePlaylist reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(NAME_SAVE_AFTER_EXPANDING, false);
                    // Only the service flag is checked before work begins. The early return skips
                    // every other broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistUnexpanded.id);
                        return;
                    } else {
                        Resources res = this.getResources();
                        if (res != null) {
                            // A new expander is created for each expand, so a cancel arriving on
                            // the main thread reaches the current one. The playback settings are
                            // copied from the unexpanded playlist so the expanded one keeps them.
                            this.playlistExpander = new PlaylistExpander(playlistUnexpanded.id, playlistUnexpanded.name);
                            // The four arrays are passed to addTracks side by side as files,
                            // titles, descriptions and track types.
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            playlistExpander.position = playlistUnexpanded.position;
                            playlistExpander.shuffleMode = playlistUnexpanded.shuffleMode;
                            playlistExpander.repeatMode = playlistUnexpanded.repeatMode;
                            playlistExpander.autoPlay = playlistUnexpanded.autoPlay;
                            playlistExpanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }

                    // A cancelled expander wins even when build returned a playlist, so a partial
                    // result is neither published nor saved.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistUnexpandedId);
                    } else if (playlistExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before the broadcast goes
                        // out. The optional save runs last, so SAVED or ERROR_SAVING replaces
                        // EXPANDED in the stored status.
                        AudioService.onPlaylistExpanded(playlistExpanded);
                        // Send a broadcast to any registered receivers letting them know the
                        // playlist has been expanded...
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlistExpanded;
                        broadcastIntent.putExtra(NAME_PLAYLIST_ID, playlistExpanded.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                        if (saveAfterExpanding) {
                            savePlaylist(playlistExpanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistUnexpandedId);
                    }
                } else {
                    // No playlist has been loaded or set, so the error carries neither a filename
                    // nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (Audioplayer_1577196603_3def0326d1_PlaylistManager.ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null current playlist or a missing filename ends in ERROR_SAVING inside
                // savePlaylist.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(NAME_FILENAME);
                savePlaylist(playlist, filename);
            } else if (Audioplayer_1577196603_3def0326d1_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Ignored here; cancelling is handled in onStartCommand...
            }
        }
    }

	/**
	 * This runs on the main thread for every start request, before the intent is queued, so a
	 * cancel takes effect while a long load or expand is still running. The cancel intent is still
	 * passed to super and queued, and onHandleIntent ignores it. stopSelf then ends the service,
	 * which leads to onDestroy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (intent != null && Audioplayer_1577196603_3def0326d1_PlaylistManager.ACTION_CANCEL.equals(action)) {
            cancelled = true;
            if (playlistStore != null) {
                // The loader is cancelled by setting its cancelMode field. The expander is
                // cancelled by calling its cancel method.
                playlistStore.cancelMode = PlaylistLoader.CancelMode.CANCEL;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
		return super.onStartCommand(intent, flags, startId);
	}


    /**
     * The max age is set to 0, so a load started this way never reports STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577196603_3def0326d1_PlaylistManager.class);
        intent.putExtra(NAME_FILENAME, filename);
        intent.putExtra(NAME_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    /**
     * Returns null when loading is cancelled or aborted, is stale, is not found or fails with an
     * IOException. The status records which of these happened, an abort as ERROR_LOADING, except
     * cancel, which leaves it at LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistLoader();
        try {
            // If the stored playlist is older than the maximum age it is reported as
            // stale and not returned; otherwise it is read from the store...
            long nowMillis = System.currentTimeMillis();
            // nowMillis is taken before load, so time spent reading the file does not add to the
            // playlist's age.
            playlistStore.load(this, filename);
            if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                // Loading did not complete...
                if (!playlistStore.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
            } else {
                // Example: a timestamp 3,600,000 ms before now against the one-day default of
                // 86,400,000 is fresh. A timestamp in the future gives a negative age, which also
                // counts as STALE. A max age of 0 or less skips the check.
                long ageMillis = nowMillis - playlistStore.timestamp;
                if (maxAgeMillis > 0L && (ageMillis < 0L || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    playlist = null;
                } else {
                    // AudioService is notified before the status is reported to receivers.
                    playlist = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);

                    // Hand the loaded playlist to the audio service...
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // report NOT_FOUND and not ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

	private void savePlaylist(Playlist playlist, String filename) {
        // Null and empty filenames are both rejected, and the error broadcast is sent before any
        // store is created.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces playlistStore. While the status is SAVING, onDestroy leaves
            // it running and does not cancel it.
            playlistStore = new PlaylistLoader(playlist);
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast result of saving playlist...
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Returns what the last successful load, the last successful expand, or setCurrentPlaylist
     * stored. It is null until one of these happens.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers these broadcasts only to receivers registered inside this
        // app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {
        // Cancel the store's work unless it is saving...
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.cancelMode = PlaylistLoader.CancelMode.CANCEL;
        }
        // The expander is cancelled whatever the status, unlike the store, which is spared while
        // saving.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Because it is static, callers need only a context. Without a stored key it returns UNKNOWN.
     * The stored name is converted with valueOf, which throws IllegalArgumentException for a name
     * that is not in the enum. Preferences persist, so the value may come from an earlier run of
     * the service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * EXPANDING is the only status that counts here.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * True for LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True for SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * broadcastError and the not-loaded broadcast send this.status, so each handler must call
     * setStatus before broadcasting.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Save to preferences so the status can be read even if no instance of the
        // service object is available
        saveStatusToPrefs(PREF_KEY_STATUS, status);
    }

    private void saveStatusToPrefs(String key, PlaylistStatus status) {
        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously and blocks the caller until the write finishes. When
                // called from onHandleIntent, it runs on the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(NAME_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status travels as its enum name, so receivers can turn it back with valueOf. The
     * filename and playlist id are each added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(NAME_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(NAME_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(NAME_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the shared prefix of the action and broadcast names. It does not cover the extra
     * names.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

}
