/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast whose action starts with the shared prefix. A
 * loaded or expanded playlist is kept in a static field that outlives any one service instance;
 * expand and save read it, and the static accessors let other code read or replace it. Each status
 * change goes through setStatus, which updates the volatile field and commits the value to private
 * shared preferences, so the static isLoading-style queries can read progress from any context.
 * Cancel requests are handled in onStartCommand on the main thread; they flag the in-flight loader
 * or expander, and the worker checks those flags after each step.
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

public class Audioplayer_1577196799_edb51f03d5_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared across service instances; it is replaced after a successful load or
     * expand and is the input to expand and save.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Also returned by getActionPrefix, so receivers can match the broadcast actions built from
     * it.
     */
    private static final String ACTION_PREFIX =
            "com.welrivex.preangluktungs.Audioplayer_1577196799_edb51f03d5.PlaylistManager.";

    /**
     * Name of the preferences file that holds the single "STATUS" key written by saveStatus.
     */
    private static final String PREFERENCES_NAME =
            "com.welrivex.preangluktungs.Audioplayer_1577196799_edb51f03d5.PlaylistManager";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =  ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    /**
     * Extras use a shorter prefix than the actions, and EXTRA_FILENAME, EXTRA_PLAYLIST_ID and
     * EXTRA_STATUS appear both in request intents and in outgoing broadcasts.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.welrivex.preangluktungs.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening. It applies only
     * when a load intent lacks the max-age extra; createLoadIntent always sets 0.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000; /*  24 hrs = 1 day */

    /**
     * Written by onStartCommand on the main thread and read on the worker thread, hence volatile;
     * nothing in this class sets it back to false.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcaster;

    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast send
     * its name as the reason.
     */
    private volatile PlaylistStatus status =  PlaylistStatus.UNKNOWN;
    /**
     * Holds the latest loader, for either a load or a save, so cancel and onDestroy on the main
     * thread can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * The string names the worker thread that IntentService creates.
     */
    public Audioplayer_1577196799_edb51f03d5_PlaylistManager() {
        super("Audioplayer_1577196799_edb51f03d5_PlaylistManager");
    }

    /**
     * Builds an explicit intent aimed at this service; the caller starts the service with it.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                Audioplayer_1577196799_edb51f03d5_PlaylistManager.ACTION_LOAD,
                null,   // no data uri
                context,
                Audioplayer_1577196799_edb51f03d5_PlaylistManager.class
        );
        intent.putExtra(EXTRA_FILENAME, filename);
        // a max age of 0 disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, cancelled or older than maxAgeMilliSecs.
     * If load reports cancel without throwing, the status stays LOADING; an error without throwing
     * is ERROR_LOADING. The PlaylistLoader
     * is kept in a field so a cancel or onDestroy can mark it cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null; /* null means the playlist was not loaded */

        playlistFile = new Playlist.PlaylistLoader();

        try {

            // Captured before loading, so the age is measured against the moment the load began,
            // not when it ended.
            long dateTimeNow = System.currentTimeMillis();
            playlistFile.load(this, filename);
            // load can return without throwing yet leave the loader cancelled or failed, so that
            // state is checked before its timestamp is trusted.
            if (!(playlistFile.isCancelled() || playlistFile.hasFailed())) {
                // not cancelled or error reading input file so go ahead.
                long ageMillis = dateTimeNow - playlistFile.timestamp;

                // A max age of 0 or less accepts any file. Otherwise, with 86,400,000 and a
                // timestamp 1,000 ms in the future, ageMillis is -1,000, fails the first test, and
                // the status becomes STALE.
                if ((maxAgeMilliSecs <= 0) || ((ageMillis >= 0) && (ageMillis <= maxAgeMilliSecs))) {
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent stores currentPlaylist and sends
                    // the loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    // not cancelled, and file is present, but it is *too old* for us, so return null
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (!playlistFile.isCancelled()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException extends IOException, so it must be caught first to report
            // NOT_FOUND apart from ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException io) {
            io.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Lets callers without the service instance see progress; it returns UNKNOWN until saveStatus
     * has written the key, which always stores an enum constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        String key = "STATUS";

        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);

        if ((preferences != null) && (preferences.contains(key))) {
            result = PlaylistStatus.valueOf(preferences.getString(key, PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1577196799_edb51f03d5_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename reports ERROR_SAVING without touching any file.
     * The new loader replaces playlistFile, so a cancel then targets the save, while onDestroy
     * leaves it alone during SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        playlistFile = new Playlist.PlaylistLoader(playlist);
        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException io) {
            io.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is set before the value is persisted, so broadcasts sent right after carry the new
     * status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename)  {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences preferences = getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus on another thread sees the new value
                // once this returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status gives the reason, for example ERROR_SAVING, CANCELLED_LOADING or
        // ERROR_EXPANDING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(broadcastIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * True when the stored status is LOADING or EXPANDING, the same test as isLoadingOrExpanding.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
        return result;
    }

    /**
     * True while a save runs or an expansion, which may end in a save, is in progress.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every broadcast helper uses this manager, so they rely on onCreate having run first.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        /* cancel work still in progress, unless a save is running */
        if (status != PlaylistStatus.SAVING) {
            // The enclosing check skips this while the status is SAVING, so a save in progress can
            // finish writing its file.
            if (playlistFile != null) {
                if (playlistFile.isRunning() || playlistFile.isPending()) {
                    // Cancelling is done by setting the loader's state directly; load and
                    // isCancelled read that state.
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is validated, so isLoading reports true
                // for the whole request.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // If the extra is missing, files older than a day count as stale.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                Playlist playlist = null;

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMilliSecs);
                // The instance flag is checked too, because a cancel can arrive after load
                // returned. An expander cancelled earlier in this instance also counts.
                if (cancelled || ((playlistFile != null) && playlistFile.isCancelled())
                        || ((this.playlistExpander != null) && this.playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                    return;
                }

                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is replaced before the broadcast, so receivers calling
                    // getCurrentPlaylist see the new playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(broadcastIntent);
                    return;
                }

                {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Reaching here means loadPlaylist returned null without a cancel, so the
                    // status is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcaster.sendBroadcast(broadcastIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Works on a local copy, so a concurrent setCurrentPlaylist cannot change the
                // input during expansion.
                Playlist unexpanded = currentPlaylist;

                if (unexpanded != null) {
                    String playlistId = unexpanded.id;

                    // Each of the four ids names a string-array resource; an absent extra gives 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving needs both a non-empty filename and the flag. A null filename passes
                    // this test, and savePlaylist then reports ERROR_SAVING.
                    boolean save = !( "".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpanded.id);
                        return;
                    } else if (unexpanded != null) {
                        Resources resources = getResources();

                        if (resources != null) {

                            // The expander is stored in the field before the slow resource reads,
                            // so a cancel arriving meanwhile can reach it.
                            this.playlistExpander = new Playlist.PlaylistExpander(unexpanded.id, unexpanded.name);

                            final String[] files = resources.getStringArray(filesResId);

                            final String[] titles = resources.getStringArray(titlesResId);

                            final String[] descriptions = resources.getStringArray(descriptionsResId);

                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Copies the description and file metadata from the unexpanded
                            // playlist, then appends tracks from the four arrays, passed in the
                            // order files, titles, descriptions, track types.
                            Playlist.PlaylistExpander expander = this.playlistExpander;
                            expander.description = unexpanded.description;
                            expander.fileName = unexpanded.fileName;
                            expander.path = unexpanded.path;
                            expander.lastModified = unexpanded.lastModified;
                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }

                    // A cancel that landed during addTracks or build is only noticed here, after
                    // the work returns.
                    if ((playlistExpander != null) && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Called with the expanded playlist, before currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(playlist);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                        if (save) {
                            // Runs on the same worker thread right after the expanded broadcast,
                            // moving the status from EXPANDED to SAVING and then to SAVED or
                            // ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // can't expand a null playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on success, or replaces it with ERROR_SAVING if
                // currentPlaylist is null or the filename is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                /* cancel is handled in onStartCommand */
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread as the request arrives; in onHandleIntent it would
            // run only after the current work had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf asks the service to stop, which leads to onDestroy cancelling any
                // loader or expander still running.
                stopSelf();
            }

        }
        // The super call still queues every intent, including a cancel, which onHandleIntent then
        // ignores.
        return super.onStartCommand(intent, flags, startId);
    }
}
