/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread
 * and reports each outcome through in-process local broadcasts. onHandleIntent picks the action,
 * then calls loadPlaylist or savePlaylist or builds an expanded playlist. Each step records a
 * PlaylistStatus through setStatus, which keeps it in a field for the broadcasts and also writes
 * it to shared preferences so the static helpers can read it from any context. The static
 * currentPlaylist links the actions: a load or expand replaces it, and a save or expand starts
 * from it. A CANCEL intent is caught in onStartCommand on the main thread and marks the running
 * loader or expander, which the worker thread then sees.
 */
package com.welrivex.preangluktungs;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1577196690_2c23cea69f_PlaylistManager extends IntentService
{
    /**
     * Shared by every instance of the service and by the static accessors: LOAD and EXPAND write
     * it, SAVE and EXPAND read it, and setCurrentPlaylist lets other code replace it. A null value
     * makes SAVE and EXPAND fail with ERROR_SAVING or ERROR_EXPANDING.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * The loader, expander, status and cancelled fields are shared between the worker thread that
     * runs onHandleIntent and the main thread that runs onStartCommand and onDestroy, so they are
     * volatile. loader holds the latest load or save job and is replaced on each call, never set
     * back to null.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand; onHandleIntent checks it after a load and
     * before an expansion.
     */
    private volatile boolean cancelled;

    public Audioplayer_1577196690_2c23cea69f_PlaylistManager()
    {
        super("Audioplayer_1577196690_2c23cea69f_PlaylistManager");
    }

    static android.content.Intent newLoadIntent(Context context, String filename)
    {
        // Builds an explicit intent aimed at this service that carries the LOAD action and the
        // file name.
        android.content.Intent localIntent = new android.content.Intent("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.action.LOAD", null, context, Audioplayer_1577196690_2c23cea69f_PlaylistManager.class);
        localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 makes loadPlaylist skip its age check, so a file of any age is accepted;
        // without this extra, onHandleIntent would use its one-day default.
        localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return localIntent;
    }

    /**
     * Sends the failure broadcast used by every action. The STATUS extra carries the status the
     * caller set just before, so receivers can tell which operation failed and why; filename and
     * playlistId are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        android.content.Intent localIntent = new android.content.Intent();
        localIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.broadcast.ERROR");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)
            localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        // LocalBroadcastManager delivers only to receivers registered in this process; broadcaster
        // is set in onCreate, so none of the broadcast helpers may run before it.
        this.broadcaster.sendBroadcast(localIntent);
    }

    private void broadcastPlaylistSaved(String filename)
    {
        android.content.Intent localIntent = new android.content.Intent();
        localIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.broadcast.PLAYLIST_SAVED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(localIntent);
    }

    public static String getPrefix()
    {
        
        // Gives the common start of this service's action and broadcast names, ending in a dot;
        // the extra keys use a different prefix and do not start with it.
        return "com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager" + ".";
    }

    /**
     * Returns null when cancelled, failed, stale, missing or unreadable. A cancelled read leaves
     * the status at whatever it was before; a failed one sets ERROR_LOADING.
     * AudioService.onPlaylistLoaded is called only for fresh data.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMS)
    {
        Playlist result = null;
        this.loader = new Playlist.PlaylistLoader();
        try
        {
            // The time is taken before the read, so age is measured against when the request
            // started, not when reading ended.
            long startTime = System.currentTimeMillis();
            this.loader.load(this, playlistFileName);
            if (!this.loader.isCancelled() && this.loader.hasFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            if (this.loader.isCancelled() || this.loader.hasFailed())
                return null;
            // For example, a start at 10,000 ms with loader.timestamp 4,000 gives an age of 6,000;
            // with maxAgeMS 5,000 that is STALE, and with 0 the check is skipped.
            long dataAge = startTime - this.loader.timestamp;
            // With a positive limit, data that is too old or dated in the future is not used
            if ((maxAgeMS > 0L) && ((dataAge < 0L) || (dataAge > maxAgeMS)))
            {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            // AudioService hears of the playlist before onHandleIntent stores it as
            // currentPlaylist and broadcasts PLAYLIST_LOADED.
            result = this.loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(result);
            return result;
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException is an IOException, so this catch must come first for a missing
            // file to be reported as NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
            return result;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    private void putStatus(String key, PlaylistStatus value)
    {
        // Mode 0 is the private mode. commit writes synchronously on the worker thread, so
        // readStatus callers see the new value by the time the matching broadcast goes out.
        SharedPreferences prefs = getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager", 0);
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;
        editor.putString(key, value.name());
        editor.commit();
    }

    static PlaylistStatus readStatus(ContextWrapper prefs)
    {
        // Reads the status that setStatus persisted under the same file and key, so any component
        // with a context can poll it; the result is UNKNOWN when nothing was stored. Stored text
        // that is not a PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
        PlaylistStatus defValue = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs1 = prefs.getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager", 0);
        if ((prefs1 != null) && (prefs1.contains("STATUS")))
            defValue = PlaylistStatus.valueOf(prefs1.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return defValue;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, or a null or empty file name, fails at once with ERROR_SAVING before
        // any loader is made.
        if ((playlist == null) || (filename == null) || ("".equals(filename)))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The save runs through a new loader wrapping the playlist, which replaces this.loader;
        // onDestroy leaves it alone while the status is SAVING.
        this.loader = new Playlist.PlaylistLoader(playlist);
        try
        {
            this.loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Reached only when save threw an IOException; success returns above.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    private void setStatus(PlaylistStatus playlistStatus)
    {
        // Every state change goes through here, keeping the field used by broadcasts and the
        // persisted value read by readStatus in step.
        this.status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While the status is SAVING, the loader is left as is. Otherwise a running or pending
        // load is marked CANCELLED and a running or pending expansion is cancelled, which the
        // checks in onHandleIntent then see.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending())))
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
            this.expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(android.content.Intent intent)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is persisted before the file name is checked, so even a bad request
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
                // The default when the extra is absent is 86,400,000 ms, one day; newLoadIntent
                // always sends 0, which turns the age check off.
                long maxAgeMS = intent.getLongExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename == null) || ("".equals(filename)))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMS);
                // Checked after loadPlaylist returns, so a cancel that arrives once the read is
                // done still discards the playlist and reports CANCELLED_LOADING.
                if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null)
                {
                    android.content.Intent localIntent = new android.content.Intent();
                    localIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    localIntent.addCategory("android.intent.category.DEFAULT");
                    // currentPlaylist is replaced only on success, so a failed or stale load keeps
                    // the previous playlist for SAVE and EXPAND.
                    currentPlaylist = playlist;
                    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
                    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                    this.broadcaster.sendBroadcast(localIntent);
                    return;
                }
                // The STATUS extra tells receivers why nothing was loaded: STALE, NOT_FOUND or
                // ERROR_LOADING, the last also for a failed read.
                android.content.Intent localIntent = new android.content.Intent();
                localIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                localIntent.addCategory("android.intent.category.DEFAULT");
                localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", this.status.name());
                localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
                this.broadcaster.sendBroadcast(localIntent);
                return;
            }
            if ("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.action.SAVE".equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever currentPlaylist holds, from the last load, expansion or
                // setCurrentPlaylist, to the file named in the intent.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME"));
                return;
            }
            if ("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.action.EXPAND".equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist rawPlaylist = currentPlaylist;
                if (rawPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The id is kept so the cancel and error broadcasts below can name the playlist
                // even when no expansion was built.
                String playlistID = rawPlaylist.id;
                // Each resource id defaults to 0 when its extra is missing; the four arrays are
                // handed to addTracks together.
                int filesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
                // Saving after expansion needs the SAVE_AFTER_EXPANDING extra set to true and a
                // file name other than the empty string.
                boolean saveExpandedPlaylist = (!"".equals(filename)) && (intent.getBooleanExtra("com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                Playlist expandedPlaylist = null;
                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;
                // A cancel received before the work starts skips reading the resources altogether.
                if (this.cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, rawPlaylist.id);
                    return;
                }
                else if (rawPlaylist != null)
                {
                    android.content.res.Resources resources = getResources();
                    // When getResources returns null, nothing is built and the action ends as
                    // ERROR_EXPANDING below.
                    if (resources != null)
                    {
                        // The expander starts from the raw playlist's id and title and copies its
                        // artist, album, description and cover art, so only the track list comes
                        // from the resources.
                        this.expander = new Playlist.PlaylistExpander(rawPlaylist.id, rawPlaylist.title);
                        files = resources.getStringArray(filesResId);
                        titles = resources.getStringArray(titlesResId);
                        descriptions = resources.getStringArray(descriptionsResId);
                        trackTypes = resources.getStringArray(trackTypesResId);
                        this.expander.artist = rawPlaylist.artist;
                        this.expander.album = rawPlaylist.album;
                        this.expander.description = rawPlaylist.description;
                        this.expander.coverArt = rawPlaylist.coverArt;
                        expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
                // Checked after build, so an expansion cancelled while running is reported as
                // cancelled rather than as EXPANDED or ERROR_EXPANDING.
                if ((this.expander != null) && (this.expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistID);
                    return;
                }
                if (expandedPlaylist != null)
                {
                    // Listeners see this order: AudioService gets the expanded playlist first,
                    // then it becomes currentPlaylist, then PLAYLIST_EXPANDED is sent. Only after
                    // that does the optional save run, which moves the status on to SAVED or
                    // ERROR_SAVING and sends its own broadcast.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    android.content.Intent localIntent = new android.content.Intent();
                    localIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    localIntent.addCategory("android.intent.category.DEFAULT");
                    currentPlaylist = expandedPlaylist;
                    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                    this.broadcaster.sendBroadcast(localIntent);
                    if (saveExpandedPlaylist)
                        savePlaylist(expandedPlaylist, filename);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistID);
                return;
            }
            // Cancellation itself is handled in onStartCommand
            if ("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.action.CANCEL".equals(action));
        }
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId)
    {
        // The main thread runs onStartCommand as each intent arrives, while earlier intents may
        // still be working on the worker thread, so CANCEL acts here at once instead of waiting
        // its turn. It marks the current loader and expander cancelled and stops the service; the
        // intent is still passed to super and so is queued as well.
        if ((intent != null) && ("com.welrivex.preangluktungs.Audioplayer_1577196690_2c23cea69f.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
            this.cancelled = true;
            if (this.loader != null)
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (this.expander != null)
                this.expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    static boolean isExpanding(ContextWrapper prefs)
    {
        // These static checks read the persisted status, not the field, so they work from any
        // context; the value is whatever setStatus wrote last.
        return readStatus(prefs) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper prefs)
    {
        PlaylistStatus status = readStatus(prefs);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper prefs)
    {
        PlaylistStatus status = readStatus(prefs);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
}
