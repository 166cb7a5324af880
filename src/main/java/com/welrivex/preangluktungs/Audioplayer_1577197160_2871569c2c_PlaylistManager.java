/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast. onHandleIntent picks the work by action.
 * LOAD reads a file through a PlaylistLoader and checks its age. EXPAND builds a new playlist from
 * the static loadedPlaylist plus four string-array resources. SAVE writes loadedPlaylist back
 * through a PlaylistLoader. Each step records a PlaylistStatus in both the status field and
 * private SharedPreferences, so other components can poll it through readStatus and the is*
 * helpers, while CANCEL is acted on in onStartCommand through volatile flags the worker checks.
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

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1577197160_2871569c2c_PlaylistManager extends IntentService
{

    /**
     * Builds an explicit LOAD intent with a max age of 0, which turns off the staleness check,
     * since loadPlaylist only tests a positive max age.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.LOAD", null, context, Audioplayer_1577197160_2871569c2c_PlaylistManager.class);
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * The name given to super names the worker thread; the UNKNOWN status is only held in memory
     * until the first setStatus writes it to preferences.
     */
    public Audioplayer_1577197160_2871569c2c_PlaylistManager()
    {
        super("Audioplayer_1577197160_2871569c2c_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Keeps the loader in a field so onStartCommand and onDestroy can set its cancel mode from the
     * main thread while load runs here.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        try
        {
            // The clock is read before loading, so a slow load does not add to the playlist's
            // measured age.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // Returns null; a cancel sets no status, so it stays whatever the caller set
            // (LOADING), and a failure sets ERROR_LOADING.
            if(!loader.isCancelled() && loader.hasFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            if(loader.isCancelled() || loader.hasFailed())
                return playlist;
            // Example: with maxAgeMillis at one day (86,400,000) and a timestamp two days old, age
            // is 172,800,000, which exceeds the limit, so the result is STALE.
            long age = now - loader.timestamp;
            // With a positive max age, playlists that are too old or dated in the future are stale
            if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
            {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            // loadedPlaylist is not set here; onHandleIntent stores the result only after its own
            // cancellation check.
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
        }catch (FileNotFoundException filenotfoundexception){
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * The prefix matches the action and broadcast names, but the extras use the shorter
     * "com.welrivex.preangluktungs.PlaylistManager.extra." prefix instead.
     */
    public static String getPrefix()
    {
        return "com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.";
    }

    /**
     * Static, so the playlist stays shared across service instances and stays in place after the
     * service is destroyed, for as long as the process lives.
     */
    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    /**
     * Reads the same preferences file and key that saveStatus writes; valueOf throws
     * IllegalArgumentException if the stored string is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager", Context.MODE_PRIVATE);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            return PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", status.name()));
        else
            return status;
    }

    /**
     * EXPANDING counts as loading here, so this is true for either stage.
     */
    static boolean isLoading(ContextWrapper contextwrapper)
    {
        PlaylistStatus status = readStatus(contextwrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextwrapper)
    {
        return readStatus(contextwrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus status = readStatus(contextwrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every broadcast helper uses this manager, which is set here before the service handles
        // any intent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // While status is SAVING the loader's cancel mode is left alone, so a save under way is
        // not marked for cancelling when the service is destroyed.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
        if(expander != null && (expander.isRunning() || expander.isPending()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if(intent == null)
            return;
        String action = intent.getAction();
        if("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
            // The one-day default applies only when the extra is absent; intents from
            // createLoadIntent always carry 0.
            long maxAgeMillis = intent.getLongExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            if(filename == null || "".equals(filename))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Cancellation is checked only after loadPlaylist returns, so a cancelled load reports
            // CANCELLED_LOADING even if loadPlaylist had set another status.
            if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if(playlist != null)
            {
                Intent broadcast = new Intent();
                broadcast.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // loadedPlaylist changes only on a successful, uncancelled load, and a later
                // EXPAND or SAVE intent uses it.
                loadedPlaylist = playlist;
                broadcast.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
                broadcast.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(broadcast);
            } 
            else
            {
                Intent broadcast = new Intent();
                broadcast.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // Holds the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                broadcast.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
                broadcast.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(broadcast);
                return;
            }
        } 
        else
        if("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            // Takes one snapshot of the static field, so the rest of the expansion uses the same
            // source playlist even if loadedPlaylist is replaced.
            Playlist sourcePlaylist = loadedPlaylist;
            if(sourcePlaylist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // All four IDs must name string-array resources; 0 is not a valid resource ID, and
            // getStringArray throws Resources.NotFoundException for it.
            int filesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
            boolean saveAfterExpanding = false;
            // A null filename still passes this test ("".equals(null) is false), so the flag is
            // read and savePlaylist later rejects the null name with ERROR_SAVING.
            if(!"".equals(filename))
            {
                saveAfterExpanding = intent.getBooleanExtra("com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            }
            Playlist expandedPlaylist = null;
            if(!cancelled)
            {
                Resources resources = getResources();
                if(resources != null)
                {
                    // Stored in the field before building so a CANCEL arriving during addTracks or
                    // build can reach it.
                    expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
                    String[] files = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                    expander.genre = sourcePlaylist.genre;
                    expander.template = sourcePlaylist.template;
                    expander.copyright = sourcePlaylist.copyright;
                    expander.description = sourcePlaylist.description;
                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                }
            } else
            {
                // Reported here; the checks below are skipped
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            }
            // Catches a cancel that arrived while the tracks were being added or the playlist
            // built.
            if(expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            }
            if(expandedPlaylist != null)
            {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist. It also goes into loadedPlaylist and the
                // broadcast.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                Intent broadcast = new Intent();
                broadcast.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                loadedPlaylist = expandedPlaylist;
                broadcast.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                broadcastManager.sendBroadcast(broadcast);
                // The save runs after PLAYLIST_EXPANDED is sent, so listeners get that broadcast
                // first, then PLAYLIST_SAVED or ERROR.
                if(saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            }
        } else
        if("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.SAVE".equals(action))
        {
            // SAVING is set before savePlaylist runs, so onDestroy leaves the loader alone; the
            // playlist saved is whatever the last LOAD or EXPAND stored, and null yields
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(loadedPlaylist, intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME"));
            return;
        } else
        if("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.CANCEL".equals(action));
    }

    // CANCEL is handled on arrival, while earlier intents may still be running
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread, so the flags it sets are volatile fields that the worker thread
        // reads.
        if(intent != null && "com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // cancelled is only ever set to true, so on this instance any later LOAD or EXPAND
            // reports cancellation.
            cancelled = true;
            if(loader != null)
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        // The CANCEL intent is still handed to super, which queues it like any other.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Replaces the loader field with one that wraps the playlist, so a cancel sent during the save
     * sets the mode on this saving loader.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is written first so broadcastError, which reads it, reports the same status that
     * goes to preferences.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager", Context.MODE_PRIVATE);
        if(sharedpreferences != null)
        {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so readStatus from another
                // component sees the new value once this returns; its boolean result is ignored.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * A null filename or playlist ID leaves its extra out.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current status field, so each caller sets the failure status before calling
        // this.
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
            intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
        if(playlistId != null)
            intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Written by onStartCommand on the main thread and read by the worker thread, so it is
     * volatile.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onDestroy on the main thread reads it while the worker may be writing it.
     */
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Static and shared by every instance; it is written only from onHandleIntent on the worker
     * thread or through setLoadedPlaylist.
     */
    private static Playlist loadedPlaylist;

}
