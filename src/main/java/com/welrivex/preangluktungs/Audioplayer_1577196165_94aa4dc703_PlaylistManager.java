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
 * An {@link IntentService} subclass for loading, expanding and saving playlists.
 * Upon completion of each operation, a local broadcast is sent that describes
 * the result.
 * 
 * @see IntentService
 * @see Playlist
 * @see PlaylistStatus
 * @see AudioService
 */
public class Audioplayer_1577196165_94aa4dc703_PlaylistManager extends IntentService {
    /**
     * Actions are matched with equals() in onHandleIntent and onStartCommand, so each must stay
     * distinct under the shared prefix.
     */
    private static final String		INTENT_PLAYLIST_LOAD = getActionPrefix() + "action.LOAD";
    private static final String		INTENT_PLAYLIST_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String		INTENT_PLAYLIST_SAVE = getActionPrefix() + "action.SAVE";
    private static final String		INTENT_PLAYLIST_CANCEL = getActionPrefix() + "action.CANCEL";
    /**
     * Preference file holding the persisted status under the key "STATUS". readStatus and
     * saveStatus must use the same name.
     */
    private static final String		SHARED_PREFS = "com.welrivex.preangluktungs.Audioplayer_1577196165_94aa4dc703.PlaylistManager";
    private static final String		EXTRA_FILENAME = "com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME";
    private static final String		EXTRA_MAX_AGE_MILLISECS = "com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String		EXTRA_FILES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
    private static final String		EXTRA_TITLES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
    private static final String		EXTRA_DESCRIPTIONS_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String		EXTRA_TRACK_TYPES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String		EXTRA_SAVE_AFTER_EXPANDING = "com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /** status description data item */
    private static final String		EXTRA_STATUS = "com.welrivex.preangluktungs.PlaylistManager.extra.STATUS";
    /** playlist identifier data item */
    private static final String		EXTRA_PLAYLIST_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";
    /** intent to broadcast when a playlist has been loaded */
    private static final String		ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    /** intent to broadcast when a playlist has been expanded */
    private static final String		ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    /** intent to broadcast when a playlist has been saved */
    private static final String		ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    /** intent to broadcast when a task error has occurred */
    private static final String		ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
    /** intent to broadcast when a playlist has not been loaded */
    private static final String		ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Static, so it outlives a stopped service instance while the process lives. It is replaced
     * after a successful load or expansion, or through setCurrentPlaylist.
     */
    private static Playlist		currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile Playlist.PlaylistLoader	playlistFile;
    private volatile Playlist.PlaylistExpander	playlistExpander;
    private volatile boolean		cancelled;
    private LocalBroadcastManager	broadcastManager;
    /**
     * In-memory copy of the persisted status. onDestroy and broadcastError read this copy, not the
     * preferences.
     */
    private volatile PlaylistStatus		status = PlaylistStatus.UNKNOWN;
    
    /** Duration of 1 day in milliseconds */
    private static final long	ONE_DAY_MILLISECS = 24 * 60 * 60 * 1000;

/**
 * Returns the prefix shared by the actions and broadcasts of this service.
 */
public static String getActionPrefix()
{
	return "com.welrivex.preangluktungs.Audioplayer_1577196165_94aa4dc703.PlaylistManager.";
}

    public Audioplayer_1577196165_94aa4dc703_PlaylistManager()
    {
	super("Audioplayer_1577196165_94aa4dc703_PlaylistManager");
    }

    /**
     * Creates an intent to load a playlist, using the passed file name for a
     * local cached playlist.
     * Once an intent is created, use it as follows: {@code
     * context.startService(intent)}.
     * 
     * @param context
     * the Context that you can use to start the service
     * @param playlistFileName
     * the name of the playlist to load
     * @see Playlist
     */
    static Intent createLoadIntent(Context context, String playlistFileName)
    {
	final Intent		intent = new Intent(INTENT_PLAYLIST_LOAD, null, context,
		Audioplayer_1577196165_94aa4dc703_PlaylistManager.class);

	intent.putExtra(EXTRA_FILENAME, playlistFileName);
	// consider the local cached playlist data fresh
	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	return intent;
    }

    /**
     * Returns null if the loader reports cancelled or failed, or if the file is stale, missing or
     * unreadable. Cancelled leaves the status unchanged; failed sets ERROR_LOADING, and the other
     * cases set STALE, NOT_FOUND or ERROR_LOADING. Exceptions other than IOException propagate.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs)
    {
	Playlist		playlist = null;
	
	playlistFile = new Playlist.PlaylistLoader();
	try
	{
		// Taken before the read, so time spent reading does not count toward staleness. The value
		// is in milliseconds.
	    final long		currentMillis = System.currentTimeMillis();

	    playlistFile.load(this, fileName);
	    if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
	    {
		final long		stalenessMillis = currentMillis - playlistFile.timestamp;

		// A max age of zero or less accepts any file age. A timestamp in the future gives a
		// negative staleness and counts as stale. Example: max age 86,400,000 and a file
		// written 2 hours ago gives 7,200,000, so the file is fresh.
		if ((maxAgeMilliSecs <= 0) ||
			  ((stalenessMillis >= 0) &&
			    (stalenessMillis <= maxAgeMilliSecs)))
		{
		    playlist = playlistFile.getPlaylist(this);
		    updateStatus(PlaylistStatus.FRESH);
		    // AudioService is notified here, before onHandleIntent sends the loaded broadcast.
		    AudioService.onPlaylistLoaded(playlist);
		}
		else
		    updateStatus(PlaylistStatus.STALE);
	    }
	    else if (!playlistFile.isCancelled())
		updateStatus(PlaylistStatus.ERROR_LOADING);
	}
	catch (final FileNotFoundException e)
	{
	    updateStatus(PlaylistStatus.NOT_FOUND);
	}
	catch (final IOException e)
	{
	    e.printStackTrace();
	    updateStatus(PlaylistStatus.ERROR_LOADING);
	}
	return playlist;
    }

    /**
     * Gets the playlist status that is saved in preferences.
     * 
     * @return The status of the playlist.
     * @see PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
	PlaylistStatus		playlistStatus = PlaylistStatus.UNKNOWN;
	final SharedPreferences	prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

	if (prefs != null)
	{
	    if (prefs.contains("STATUS"))
		playlistStatus = PlaylistStatus.valueOf(prefs.getString(
			"STATUS", PlaylistStatus.UNKNOWN.name()));
	}
	return playlistStatus;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
	currentPlaylist = playlist;
    }

    /**
     * A null or empty name, or a failed write, falls through to ERROR_SAVING and an error
     * broadcast. The broadcast carries the name, which may be null. Only a successful write
     * returns early.
     */
    private void savePlaylist(Playlist playlist, String targetFileName)
    {
	if ((playlist != null) && (targetFileName != null) &&
		!"".equals(targetFileName))
	{
	    updateStatus(PlaylistStatus.SAVING);
	    playlistFile = new Playlist.PlaylistLoader(playlist);
	    try
	    {
		playlistFile.save(this, targetFileName);
		updateStatus(PlaylistStatus.SAVED);
		broadcastPlaylistSaved(targetFileName);
		return;
	    }
	    catch (final IOException e)
	    {
		e.printStackTrace();
	    }
	}

	updateStatus(PlaylistStatus.ERROR_SAVING);
	broadcastError(targetFileName, null);
    }

    private void updateStatus(PlaylistStatus newStatus)
    {
	status = newStatus;
	// commit() writes synchronously, so readStatus from other components sees the new value as
	// soon as this returns.
	saveStatus("STATUS", newStatus);
    }

    private void broadcastPlaylistSaved(String fileName)
    {
	final Intent		intent = new Intent();
	
	intent.setAction(ACTION_PLAYLIST_SAVED);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(EXTRA_FILENAME, fileName);
	broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus newValue)
    {
	final SharedPreferences	prefs = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

	if (prefs != null)
	{
	    final SharedPreferences.Editor	editor = prefs.edit();

	    if (editor != null)
	    {
		editor.putString(key, newValue.name());
		editor.commit();
	    }
	}
    }

    private void broadcastError(String fileName, String playlistId)
    {
	final Intent	intent = new Intent();
	
	intent.setAction(ACTION_ERROR);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	// Carries whatever status was set just before this call.
	intent.putExtra(EXTRA_STATUS, status.name());
	if (fileName != null)
	    intent.putExtra(EXTRA_FILENAME, fileName);
	if (playlistId != null)
	    intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	broadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the current playlist.
     */
    static Playlist getCurrentPlaylist()
    {
	return currentPlaylist;
    }

    /**
     * Checks if playlist expansion is currently in progress.
     * 
     * @return {@code true} if the playlist status is
     * {@link PlaylistStatus#EXPANDING EXPANDING};
     * {@code false} otherwise.
     * @see PlaylistStatus
     */
    static boolean isExpanding(ContextWrapper context)
    {
	return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if playlist load or expansion is currently in progress.
     * 
     * @return {@code true} if the playlist status is either
     * {@link PlaylistStatus#LOADING LOADING} or
     * {@link PlaylistStatus#EXPANDING EXPANDING};
     * {@code false} otherwise.
     * @see PlaylistStatus
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
	final PlaylistStatus	status = readStatus(context);

	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Checks if playlist saving or expansion is currently in progress.
     * 
     * @return {@code true} if the playlist status is either
     * {@link PlaylistStatus#SAVING SAVING} or
     * {@link PlaylistStatus#EXPANDING EXPANDING};
     * {@code false} otherwise.
     * @see PlaylistStatus
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
	final PlaylistStatus	status = readStatus(context);
	
	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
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
	// While saving, the loader is not marked cancelled, so a running write is left to finish.
	if (status != PlaylistStatus.SAVING)
	{
	    if ((playlistFile != null) &&
		    (playlistFile.isRunning() || playlistFile.isPending()))
		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	}
	if ((playlistExpander != null) &&
		(playlistExpander.isRunning() || playlistExpander.isPending()))
	    playlistExpander.cancel();
	super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
	// IntentService delivers intents here one at a time on a single worker thread.
	if (intent != null)
	{
	    final String		action = intent.getAction();

	    if (INTENT_PLAYLIST_LOAD.equals(action))
	    {
		// Persisted first, so isLoadingOrExpanding reports the load while it runs.
		updateStatus(PlaylistStatus.LOADING);
	    	final String		fileName =
	    	    intent.getStringExtra(EXTRA_FILENAME);
	    	final long		maxAgeMillisecs =
	    	    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);

	    	if ((fileName != null) && !"".equals(fileName))
	    	{
		    final Playlist		playlist =
			loadPlaylist(fileName, maxAgeMillisecs);

	            // Checks the service flag, the loader and the expander, so a cancel that arrives
	            // at any point turns the result into CANCELLED_LOADING.
	            if (cancelled || ((playlistFile != null) &&
			    playlistFile.isCancelled()) ||
			((playlistExpander != null) &&
			    playlistExpander.isCancelled()))
	            {
	                updateStatus(PlaylistStatus.CANCELLED_LOADING);
	                broadcastError(fileName, null);
	            }
	    	    else if (playlist != null)
	    	    {
			final Intent	intent1 = new Intent();

			intent1.setAction(ACTION_PLAYLIST_LOADED);
			intent1.addCategory(Intent.CATEGORY_DEFAULT);
			// Assigned before the broadcast, so getCurrentPlaylist already returns the new
			// playlist when the broadcast is sent.
			currentPlaylist = playlist;
			intent1.putExtra(EXTRA_FILENAME, fileName);
			intent1.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent1);
	    	    }
	    	    else
	    	    {
	    		final Intent	intent1 = new Intent();

	    		intent1.setAction(ACTION_PLAYLIST_NOT_LOADED);
	    		intent1.addCategory(Intent.CATEGORY_DEFAULT);
	    		// Status is STALE, NOT_FOUND or ERROR_LOADING.
	    		intent1.putExtra(EXTRA_STATUS, status.name());
	    		intent1.putExtra(EXTRA_FILENAME, fileName);
	    		broadcastManager.sendBroadcast(intent1);
	    	    }
	    	}
	    	else
	    	{
	            updateStatus(PlaylistStatus.ERROR_LOADING);
	            broadcastError(fileName, null);
	    	}
	    }
	    else if (INTENT_PLAYLIST_EXPAND.equals(action))
	    {
		updateStatus(PlaylistStatus.EXPANDING);

		final Playlist			playlist = currentPlaylist;

		if (playlist != null)
		{
		    // Captured up front so the error broadcasts below can still name the playlist.
		    final String		playlistId = playlist.id;
		    // Missing resource extras default to 0. getStringArray(0) throws
		    // Resources.NotFoundException, so all four ids must be supplied.
		    final int			filesResourceId =
			intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    final int			titlesResourceId =
			intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    final int			descriptionsResourceId =
			intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    final int			trackTypesResourceId =
			intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    final String		fileName =
			intent.getStringExtra(EXTRA_FILENAME);
		    // An empty name disables saving. A null name does not, and savePlaylist then reports
		    // ERROR_SAVING.
		    final boolean		saveAfterExpanding =
			!"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    Playlist			expandedPlaylist = null;

		    if (cancelled)
		    {
			updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                broadcastError(null, playlist.id);
	                return;
		    }
		    else
		    {
			final Resources	resources = getResources();

			if (resources != null)
			{
			    playlistExpander = new Playlist.PlaylistExpander(playlist.id,
				    playlist.title);
			    final String[]		fileNames =
				resources.getStringArray(
				    filesResourceId);
			    final String[]		titles =
				resources.getStringArray(
				    titlesResourceId);
			    final String[]		descriptions =
				resources.getStringArray(
				    descriptionsResourceId);
			    final String[]		trackTypes =
				resources.getStringArray(
				    trackTypesResourceId);

			    playlistExpander.description = playlist.description;
			    playlistExpander.creator = playlist.creator;
			    playlistExpander.artwork = playlist.artwork;
			    playlistExpander.link = playlist.link;
			    expandedPlaylist =	playlistExpander.addTracks(
				    fileNames, titles, descriptions, trackTypes).build();
			}
		    }

		    // A cancel that arrives during expansion discards the built playlist and keeps
		    // currentPlaylist unchanged.
		    if ((playlistExpander != null) && playlistExpander.isCancelled())
		    {
			updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                broadcastError(null, playlistId);
		    }
		    else if (expandedPlaylist != null)
		    {
			updateStatus(PlaylistStatus.EXPANDED);
			AudioService.onPlaylistExpanded(expandedPlaylist);
			final Intent	intent1 = new Intent();

			intent1.setAction(ACTION_PLAYLIST_EXPANDED);
			intent1.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaced before the broadcast. Saving happens afterwards, so the expanded
			// broadcast always precedes the saved one.
			currentPlaylist = expandedPlaylist;
			intent1.putExtra(EXTRA_PLAYLIST_ID,
			    expandedPlaylist.id);
			broadcastManager.sendBroadcast(intent1);
			if (saveAfterExpanding)
			    savePlaylist(expandedPlaylist, fileName);
		    }
		    else
		    {
			updateStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlistId);
		    }
		}
		else
		{
		    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
		}
	    }
	    else if (INTENT_PLAYLIST_SAVE.equals(action))
	    {
		updateStatus(PlaylistStatus.SAVING);
		// Saves whatever currentPlaylist holds when this intent is handled. If it is null, the
		// result is ERROR_SAVING.
		savePlaylist(currentPlaylist,
			intent.getStringExtra(EXTRA_FILENAME));
	    }
	    else if (INTENT_PLAYLIST_CANCEL.equals(action))
	    {
		// cancellation is handled in onStartCommand
	    }
	}
    }

    /*
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent,
	    int flags,
	    int startId)
    {
	// Runs on the main thread, so a cancel takes effect while an earlier intent is still being
	// handled. The cancel intent is then queued by super and reaches an empty branch in
	// onHandleIntent.
	if ((intent != null) && INTENT_PLAYLIST_CANCEL.equals(intent.getAction()))
	{
	    // The flags are set before stopSelf so work running on the worker thread sees the
	    // cancellation.
	    cancelled = true;
	    if (playlistFile != null)
		playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	    if (playlistExpander != null)
		playlistExpander.cancel();
	    stopSelf();
	}
	return super.onStartCommand(intent, flags, startId);
    }
}
