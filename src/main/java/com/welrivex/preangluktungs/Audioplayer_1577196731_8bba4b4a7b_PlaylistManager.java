/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through in-process LocalBroadcastManager broadcasts that carry the
 * filename, playlist id or status name. Loading and saving go through Playlist.PlaylistLoader and
 * expanding goes through Playlist.PlaylistExpander. Successful loads and expansions replace the
 * static currentPlaylist, which later expand and save requests read. Each step records a
 * PlaylistStatus both in a volatile field and in SharedPreferences, so static helpers can query
 * progress from any ContextWrapper. Cancel requests are caught in onStartCommand on the main
 * thread and flag the loader or expander held in the fields, without waiting in the queue.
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

/**
 * {@link IntentService} subclass to manage loading, expanding & saving of playlists.
 */
public class Audioplayer_1577196731_8bba4b4a7b_PlaylistManager extends IntentService {
	
	/**
	 * onHandleIntent compares the incoming action with these strings using equals, so an intent
	 * with any other action is ignored.
	 */
	static final String ACTION_LOAD       = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE       = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.action.SAVE";
	static final String ACTION_EXPAND     = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL     = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.action.CANCEL";
	
	/**
	 * Extras read from request intents; EXTRA_FILENAME and EXTRA_PLAYLIST_ID are also put on
	 * outgoing broadcasts, and EXTRA_STATUS carries a PlaylistStatus name.
	 */
	static final String EXTRA_FILENAME    = "com.example.preangluktungs.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS    = "com.example.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.example.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS      = "com.example.preangluktungs.PlaylistManager.extra.STATUS";
    
    /**
     * Result broadcasts go only through LocalBroadcastManager, so receivers must register there to
     * get them.
     */
    static final String ACTION_PLAYLIST_LOADED = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_ERROR = "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.broadcast.ERROR";
    
    /**
     * Extras for ACTION_EXPAND: the resource ids of the four string arrays passed together to
     * addTracks, plus the flag that asks for a save to EXTRA_FILENAME afterwards.
     */
    static final String EXTRA_FILES_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    private static final String STATUS = "STATUS";
    /**
     * The returned prefix with its trailing dot removed also names the SharedPreferences file used
     * by putStatus and readStatus.
     */
    public static String getActionPrefix() {
        return "com.example.preangluktungs.Audioplayer_1577196731_8bba4b4a7b.PlaylistManager.";
    }
    
	/**
	 * Written on the worker thread by setStatus and read on the main thread by onDestroy, hence
	 * volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set on the main thread by onStartCommand and checked by the worker thread between steps of a
	 * load or expand.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Replaced by each load, save or expand and kept in fields so that onStartCommand and
	 * onDestroy can reach the helper that is currently working.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
    /**
     * Static, so it outlives a service instance; expand and save read it, and successful loads and
     * expansions overwrite it.
     */
    private static Playlist currentPlaylist;
    
    private LocalBroadcastManager localBroadcastManager;

	/**
	 * Creates an intent that loads a playlist without expanding it.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 turns off the staleness test in loadPlaylist, so the file is accepted
		// however old its timestamp is.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577196731_8bba4b4a7b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public Audioplayer_1577196731_8bba4b4a7b_PlaylistManager() {
		super("Audioplayer_1577196731_8bba4b4a7b_PlaylistManager");
	}
    
    @Override
    public void onCreate() {
        super.onCreate();     
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        // During a save the field holds the saving loader from savePlaylist, so it is not flagged;
        // otherwise a running or pending loader is marked CANCELLED and a running or pending
        // expander is cancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending())) {
            playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;        
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests reach this method one at a time on the worker thread, so two branches never run
        // at once within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is absent; with it, a file stamped
                // 86400001 ms before now is rejected as STALE.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after the load returns because a cancel from onStartCommand can arrive
                // mid-load; the flag or either helper's cancelled state turns the result into
                // CANCELLED_LOADING even if a playlist was read.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A null result that was not cancelled leaves STALE, NOT_FOUND or ERROR_LOADING in
                // status from loadPlaylist, and that name is sent as EXTRA_STATUS.
                if (playlist == null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
                if (playlist == null) {
                    return;
                }
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is replaced before the broadcast goes out, so a receiver that
                // calls getCurrentPlaylist sees the new playlist.
                setCurrentPlaylist(playlist);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
            else if (ACTION_EXPAND.equals(action)) {                
                setStatus(PlaylistStatus.EXPANDING);               
                String playlistId = null;
                Playlist playlist = null;
                String[] filenames, titles, descriptions, trackTypes; 
                int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                filesResId = trackTypesResId = titlesResId = descriptionsResId = 0;
                filenames = titles = descriptions = trackTypes = null;
                String filename = null;
                boolean saveAfterExpanding = false;
                // Expansion builds on the last loaded or expanded playlist; without one there is
                // nothing to extend, and the request fails at once with ERROR_EXPANDING.
                Playlist oldPlaylist = currentPlaylist;
                if (oldPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                playlistId = oldPlaylist.id;
                // Any missing resource extra defaults to 0, and that value is passed straight to
                // getStringArray below.
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename still passes this test and savePlaylist then rejects it with
                // ERROR_SAVING; only an empty string skips the save.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                if (cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.id);
                    return;
                }
                else if (oldPlaylist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {                     
                        // The expander is stored in the field before the slow work so a cancel can
                        // reach it, and the old playlist's metadata is copied so that only the
                        // track list changes.
                        playlistExpander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                        filenames = resources.getStringArray(filesResId);
                        titles = resources.getStringArray(titlesResId);
                        descriptions = resources.getStringArray(descriptionsResId);
                        trackTypes = resources.getStringArray(trackTypesResId);
                        
                        playlistExpander.author = oldPlaylist.author;
                        playlistExpander.genre = oldPlaylist.genre;
                        playlistExpander.description = oldPlaylist.description;
                        playlistExpander.artwork = oldPlaylist.artwork;
                        
                        playlist = playlistExpander.addTracks(filenames, titles, descriptions, trackTypes).build();                          
                    }
                }
                // A cancel that arrives while addTracks or build runs is caught here, before the
                // result is published.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is passed the expanded playlist before currentPlaylist is replaced.
                    AudioService.onPlaylistExpanded(playlist);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                    // The save runs after the expanded broadcast, so receivers get
                    // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }                  
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }          
            }            
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);    
                // Saves whatever playlist was last loaded or expanded; if there is none,
                // savePlaylist reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;               
                String filename = intent.getStringExtra(EXTRA_FILENAME);                
                savePlaylist(playlist, filename);               
            }         
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }   
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	    if (intent != null) {
    	    final String action = intent.getAction();
    	    if (ACTION_CANCEL.equals(action)) {
    	        cancelled = true;
    	        if (playlistLoader != null) {
    	            playlistLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
    	        }
    	        if (playlistExpander != null) {
    	            playlistExpander.cancel();
    	        }
                this.stopSelf();
    	    }
	    }
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Stored in the field before loading so onStartCommand and onDestroy can mark it
        // cancelled.
        playlistLoader = new Playlist.PlaylistLoader();
        try {
            // The time is taken before loading, so the time spent in load does not count
            // toward the playlist's age.
            long now = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if (!playlistLoader.isCancelled()) {
                if (!playlistLoader.hasFailed()) {
                    // With maxAgeMillisecs 1000, now 5000 and timestamp 3000, the age is 2000 and
                    // the file is STALE; a timestamp later than now gives a negative age, which
                    // also counts as STALE. A max age of 0 or less skips both tests.
                    long playlistAge = now - playlistLoader.timestamp;
                    if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
                        this.setStatus(PlaylistStatus.STALE);
                        // Returns null, so AudioService is not told, and onHandleIntent broadcasts
                        // PLAYLIST_NOT_LOADED with status STALE.
                        return playlist;
                    }
                    else {
                        playlist = playlistLoader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                    }
                    AudioService.onPlaylistLoaded(playlist);
                }
                else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        }
        catch (FileNotFoundException fnfe) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first for
            // NOT_FOUND to be told apart from ERROR_LOADING.
            this.setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }
    private void savePlaylist(Playlist playlist, String filename) {
        // Every path that does not reach saved = true ends in ERROR_SAVING and an error broadcast:
        // a null playlist, a null or empty filename, or an IOException.
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The field now holds a loader that wraps the playlist, which is why onDestroy checks
            // for SAVING before flagging the loader.
            playlistLoader = new Playlist.PlaylistLoader(playlist);    
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                saved = true;
            }
            catch (IOException ioe) {
                ioe.printStackTrace();                                         
            }                               
        }
        if (!saved) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Both the field and the stored copy are updated, and commit writes synchronously, so
     * readStatus sees the new value once this returns. Callers must set the status before
     * broadcastError, which reads it.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;		
		putStatus(STATUS, status);
	}
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The reported reason is whatever setStatus stored last, so each caller chooses it by the
        // status it sets first.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);      
    }
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);        
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);      
    }
    
    /**
     * Reads the value stored by putStatus, so it reflects the last setStatus call even after the
     * service has stopped. Returns UNKNOWN when nothing is stored yet; valueOf throws if the
     * stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus =  PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(getActionPrefix().substring(0,getActionPrefix().length()-1),
                Context.MODE_PRIVATE);        
        if (prefs != null && prefs.contains(STATUS)) {
            playlistStatus =  PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }        
        return playlistStatus;
    }

    /**
     * Uses the same file name as readStatus, so both methods must keep deriving it from
     * getActionPrefix in the same way.
     */
    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(getActionPrefix().substring(0,getActionPrefix().length()-1), 
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }            
        }
    }
    /**
     * These checks rest only on the stored status, not on whether the service is running; the
     * value stays until the next setStatus call.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING 
            || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING 
            || status == PlaylistStatus.EXPANDING;
    }
    /**
     * Returns the playlist set by the last successful load or expansion, or null if there has been
     * none.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }  
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

}
