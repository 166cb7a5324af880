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
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. Status is kept
 * in a field and in shared preferences, so other components can read it through readStatus.
 * Results go out as local broadcasts.
 */
public class Audioplayer_1577197160_2871569c2c_PlaylistManager extends IntentService
{

    /**
     * Max age is set to 0, and loadPlaylist only checks age when it is positive, so intents built
     * here never report STALE.
     */
    static Intent createLoadIntent(Context playlistmanager, String s)
    {
        Intent intent = new Intent("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.LOAD", null, playlistmanager, Audioplayer_1577197160_2871569c2c_PlaylistManager.class);
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", s);
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    public Audioplayer_1577197160_2871569c2c_PlaylistManager()
    {
        super("Audioplayer_1577197160_2871569c2c_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    private Playlist loadPlaylist(String s, long l)
    {
        Playlist playlist;
        playlist = null;
        loader = new Playlist.PlaylistLoader();
        try
        {
            long l1 = System.currentTimeMillis();
            loader.load(this, s);
            // Returns null; a cancel sets no status, so it stays whatever the caller set
            // (LOADING), and a failure sets ERROR_LOADING.
            if(!loader.isCancelled() && loader.hasFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            if(loader.isCancelled() || loader.hasFailed())
                return playlist;
            // Age is now minus the saved timestamp. With now=10000: timestamp 4000 gives 6000,
            // which is stale under a max of 5000. Timestamp 12000 gives -2000, which is always
            // stale.
            long l2 = l1 - loader.timestamp;
            // With a positive max age, playlists that are too old or dated in the future are stale
            if(l > 0L && (l2 < 0L || l2 > l))
            {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before loadedPlaylist is assigned and PLAYLIST_LOADED is
            // broadcast in onHandleIntent.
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

    public static String getPrefix()
    {
        return "com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.";
    }

    static Playlist getLoadedPlaylist()
    {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist)
    {
        loadedPlaylist = playlist;
    }

    static PlaylistStatus readStatus(ContextWrapper contextwrapper)
    {
        PlaylistStatus status1 = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedpreferences = contextwrapper.getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager", 0);
        if(sharedpreferences != null && sharedpreferences.contains("STATUS"))
            return PlaylistStatus.valueOf(sharedpreferences.getString("STATUS", status1.name()));
        else
            return status1;
    }

    static boolean isLoading(ContextWrapper contextwrapper)
    {
        // EXPANDING counts as loading as well.
        PlaylistStatus playlistmanager = readStatus(contextwrapper);
        return playlistmanager == PlaylistStatus.LOADING || playlistmanager == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextwrapper)
    {
        PlaylistStatus audioservice = readStatus(contextwrapper);
        return audioservice == PlaylistStatus.SAVING || audioservice == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // A save also runs through loader (see savePlaylist), so the loader is left alone while
        // SAVING so the file write is not cut off.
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
        String s = intent.getAction();
        if("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.LOAD".equals(s))
        {
            setStatus(PlaylistStatus.LOADING);
            String s1 = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
            // This default applies only when the extra is absent. createLoadIntent always sets it.
            long l = intent.getLongExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            // A null filename is sent with no FILENAME extra, because broadcastError skips null
            // values.
            if(s1 == null || "".equals(s1))
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(s1, null);
                return;
            }
            Playlist playlist = loadPlaylist(s1, l);
            // Cancellation comes from onStartCommand on the main thread, so it is checked only
            // after the load returns.
            if(cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(s1, null);
                return;
            }
            if(playlist != null)
            {
                Intent intent1 = new Intent();
                intent1.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                intent1.addCategory("android.intent.category.DEFAULT");
                // Static and shared with EXPAND and SAVE. It is assigned before the broadcast
                // so receivers can read it through getLoadedPlaylist.
                loadedPlaylist = playlist;
                intent1.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", s1);
                intent1.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(intent1);
            } 
            else
            {
                Intent intent1 = new Intent();
                intent1.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                intent1.addCategory("android.intent.category.DEFAULT");
                // Holds the status loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or still
                // LOADING after a failed load.
                intent1.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
                intent1.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", s1);
                broadcastManager.sendBroadcast(intent1);
                return;
            }
        } 
        else
        if("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.EXPAND".equals(s))
        {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist1 = loadedPlaylist;
            if(playlist1 == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // All four IDs must name string-array resources. getStringArray throws
            // Resources.NotFoundException for the default 0.
            int i = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
            int j = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
            int k = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int l1 = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String s2 = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
            boolean flag = false;
            // A null filename passes this check. savePlaylist then rejects it with ERROR_SAVING.
            if(!"".equals(s2))
            {
                boolean flag1 = intent.getBooleanExtra("com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                flag = false;
                if(flag1)
                    flag = true;
            }
            Playlist playlist2 = null;
            if(!cancelled)
            {
                Resources resources = getResources();
                playlist2 = null;
                if(resources != null)
                {
                    expander = new Playlist.PlaylistExpander(playlist1.id, playlist1.name);
                    playlist2 = null;
                    String as[] = resources.getStringArray(i);
                    String as1[] = resources.getStringArray(j);
                    String as2[] = resources.getStringArray(k);
                    String as3[] = resources.getStringArray(l1);
                    Playlist.PlaylistExpander playlistexpander = expander;
                    playlistexpander.genre = playlist1.genre;
                    playlistexpander.template = playlist1.template;
                    playlistexpander.copyright = playlist1.copyright;
                    playlistexpander.description = playlist1.description;
                    playlist2 = playlistexpander.addTracks(as, as1, as2, as3).build();
                }
            } else
            {
                // Reported here; the checks below are skipped
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist1.id);
                return;
            }
            // The expander may be cancelled while build runs. That is seen only here, after it
            // returns.
            if(expander != null && expander.isCancelled())
            {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist1.id);
                return;
            }
            if(playlist2 != null)
            {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist. It also goes into loadedPlaylist and the
                // broadcast.
                AudioService.onPlaylistExpanded(playlist2);
                Intent intent2 = new Intent();
                intent2.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                intent2.addCategory("android.intent.category.DEFAULT");
                loadedPlaylist = playlist2;
                intent2.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist2.id);
                broadcastManager.sendBroadcast(intent2);
                // The expanded playlist is saved, not the one that was loaded.
                if(flag)
                    savePlaylist(playlist2, s2);
            } else
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlist1.id);
                return;
            }
        } else
        if("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.SAVE".equals(s))
        {
            setStatus(PlaylistStatus.SAVING);
            // A null loadedPlaylist or an empty filename gives ERROR_SAVING.
            savePlaylist(loadedPlaylist, intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME"));
            return;
        } else
        if("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.CANCEL".equals(s));
    }

    // CANCEL is handled on arrival, while earlier intents may still be running
    @Override
    public int onStartCommand(Intent intent, int i, int j)
    {
        if(intent != null && "com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // This flag is never cleared in this class, so every later LOAD or EXPAND on this
            // instance reports cancellation.
            cancelled = true;
            if(loader != null)
                loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
            if(expander != null)
                expander.cancel();
            stopSelf();
        }
        // The CANCEL intent is still queued. It reaches onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, i, j);
    }

    private void savePlaylist(Playlist playlist, String s)
    {
        if(playlist == null || s == null || "".equals(s))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(s, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader field, which is why onDestroy checks for SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        try {
            loader.save(this, s);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(s);
        } catch (IOException playlist1) {
            playlist1.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(s, null);
        }
    }

    /**
     * The preferences copy is what readStatus sees. The field feeds the STATUS extra of
     * broadcasts.
     */
    private void setStatus(PlaylistStatus playlistmanager)
    {
        status = playlistmanager;
        saveStatus("STATUS", playlistmanager);
    }

    private void saveStatus(String s, PlaylistStatus playlistmanager)
    {
        SharedPreferences sharedpreferences = getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager", 0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString(s, playlistmanager.name());
                // commit writes synchronously, which is acceptable here because callers run on the
                // worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String s)
    {
        Intent intent = new Intent();
        intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", s);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * s is a filename and s1 a playlist ID. A null value leaves its extra out.
     */
    private void broadcastError(String s, String s1)
    {
        Intent intent = new Intent();
        intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577197160_2871569c2c.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
        if(s != null)
            intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", s);
        if(s1 != null)
            intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", s1);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
     * on the main thread.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistStatus status;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Static, so it outlives any single service instance.
     */
    private static Playlist loadedPlaylist;

}
