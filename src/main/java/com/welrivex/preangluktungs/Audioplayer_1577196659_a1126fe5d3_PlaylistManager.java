/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time. It reports each outcome through local broadcasts and records progress as a status in
 * shared preferences. A cancel intent is intercepted in onStartCommand on the main thread: it sets
 * a flag and cancels the current loader or expander while the worker may still be busy. The result
 * of a load lives in a static field, and expand and save both act on that field, so a load or
 * setLoadedPlaylist must come before them.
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

public class Audioplayer_1577196659_a1126fe5d3_PlaylistManager extends IntentService {
	/**
	 * Each action is dispatched in onHandleIntent; ACTION_CANCEL also takes effect earlier, in
	 * onStartCommand.
	 */
	public static final String ACTION_LOAD = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.action.CANCEL";
	/**
	 * The extras serve both incoming request intents and the result broadcasts; EXTRA_FILENAME and
	 * EXTRA_PLAYLIST_ID appear in both.
	 */
	public static final String EXTRA_FILENAME = "com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Name of the shared preferences file that holds the persisted status, and the base of
	 * getPrefix.
	 */
	protected static final String PREFS_NAME = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager";
	protected static final String PREF_KEY_STATUS = "STATUS";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = "com.welrivex.preangluktungs.Audioplayer_1577196659_a1126fe5d3.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_STATUS = "com.welrivex.preangluktungs.PlaylistManager.extra.STATUS";
	/**
	 * The worker thread writes status, and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Set only from onStartCommand and never cleared here, so every later load or expand handled
	 * by the same instance takes its cancelled branch.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcaster;
	/**
	 * Replaced by each load and save; volatile so the main thread cancels whichever loader is
	 * current.
	 */
	private volatile Playlist.PlaylistLoader fileHandler;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static so the playlist outlives the service instance, which stops when its queue empties; a
	 * later expand or save still finds it.
	 */
	private static Playlist loadedPlaylist;

	public static String getPrefix() {
		return PREFS_NAME + ".";
	}

	public Audioplayer_1577196659_a1126fe5d3_PlaylistManager() {
		super("Audioplayer_1577196659_a1126fe5d3_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Send helpers depend on this, so no broadcast can be sent before onCreate.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A running save is not interrupted, so the file write can finish; a pending or running
		// load is marked cancelled instead.
		if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning()))
		{
			fileHandler.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Create an Intent to perform action Load
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// In loadPlaylist a max age of zero or less skips the age test, so any file read
		// successfully is treated as FRESH.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577196659_a1126fe5d3_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Set max_age to zero (disable use of stale playlists)
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns the playlist only when it is fresh and returns null otherwise, leaving the reason in
	 * status. With maxAge 86,400,000 and a file timestamp 7,200,000 ms before now, age is
	 * 7,200,000, within range, so the result is FRESH. A timestamp in the future gives a negative
	 * age and the result is STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist data = null;
		fileHandler = new Playlist.PlaylistLoader();
		try {
			// The time is taken before the load, so the time spent loading does not count toward
			// the age.
			long now = System.currentTimeMillis();
			fileHandler.load(this, filename);
			// A cancelled load leaves status as LOADING here; the caller then sets
			// CANCELLED_LOADING.
			if (!fileHandler.isCancelled() && !fileHandler.hasFailed())
			{
				long age = now - fileHandler.timestamp;
				if (maxAge <= 0L || (age >= 0L && age <= maxAge))
				{
					data = fileHandler.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService hears about the playlist before any broadcast goes out from
					// onHandleIntent.
					AudioService.onPlaylistLoaded(data);
				}
				else
				{
					setStatus(PlaylistStatus.STALE);
				}
			}
			else if (!fileHandler.isCancelled())
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return data;
	}

	/**
	 * Sets the playlist held by the PlaylistManager
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	private void savePlaylist(Playlist data, String filename) {
		if (data != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Storing the saver in fileHandler while status is SAVING keeps onDestroy from
			// cancelling it.
			fileHandler = new Playlist.PlaylistLoader(data);
			try {
				fileHandler.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				// The return skips the error path; a null or empty argument or an IOException
				// falls through to ERROR_SAVING.
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Cancel must act at once, before queued intents reach onHandleIntent()
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileHandler != null)
				{
					fileHandler.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// super.onStartCommand still queues this intent, and onHandleIntent does nothing
				// with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Status is read when the broadcast is built, so callers set it first.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	private void sendSavedBroadcast(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// commit writes synchronously, so readStatus in other components sees the new value at
		// once.
		saveStatus(PREF_KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when no status has ever been stored. valueOf throws IllegalArgumentException
	 * if the stored name matches no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus readValue = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null
				&& prefs.contains(PREF_KEY_STATUS)) {
			String valueName = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			readValue = PlaylistStatus.valueOf(valueName);
		}
		return readValue;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * These predicates read the persisted status rather than the instance field, so callers need
	 * no reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus readStatus = readStatus(contextWrapper);
		return readStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus readStatus = readStatus(contextWrapper);
		return readStatus == PlaylistStatus.LOADING
				|| readStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus readStatus = readStatus(contextWrapper);
		return readStatus == PlaylistStatus.SAVING
				|| readStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so an empty filename moves
				// straight from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked first, so a playlist that finished loading just
					// before a cancel is discarded. The expander test can match an expander left
					// over from an earlier expand.
					if (cancelled || fileHandler != null && fileHandler.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					} else if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Assigned before sending, so receivers calling getLoadedPlaylist see the
						// new playlist.
						loadedPlaylist = playlist;
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcast);
					} else {
						Intent notloaded = new Intent();
						notloaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notloaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Here status is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						notloaded.putExtra(EXTRA_STATUS, status.name());
						notloaded.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(notloaded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist target = loadedPlaylist;
				String playlistId = "";
				if (target != null) {
					playlistId = target.id;
					// Callers must supply all four IDs: 0 is not a valid resource ID, and
					// getStringArray(0) throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so saveAfter can be true;
					// savePlaylist then rejects null and reports ERROR_SAVING.
					boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expandedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, target.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// The expander goes into the field before the build, so a cancel from
							// onStartCommand or onDestroy can stop it midway.
							expander = new Playlist.PlaylistExpander(target.id, target.name);
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							// Settings, extras, state and options are copied from the current
							// playlist, so expansion only adds tracks.
							expander.settings = target.settings;
							expander.extras = target.extras;
							expander.state = target.state;
							expander.options = target.options;
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
					// A cancelled expander wins even if a playlist was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Order: status, AudioService, static field, broadcast, then the optional
						// save, which moves status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						loadedPlaylist = expandedPlaylist;
						broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(broadcast);
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
				} else {
					// With no loaded playlist there is no ID to report, so the error broadcast
					// carries neither a filename nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If nothing has been loaded or set, this is null and savePlaylist reports
				// ERROR_SAVING.
				Playlist sourcePlaylist = loadedPlaylist;
				final String filePath = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(sourcePlaylist, filePath);
			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
}
