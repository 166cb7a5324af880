/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome through local broadcasts. onHandleIntent dispatches on the
 * action: LOAD reads a file through a PlaylistLoader and checks its age, EXPAND builds a larger
 * playlist from resource string arrays on top of the static loaded playlist, and SAVE writes that
 * static playlist out. Every step records a PlaylistStatus both in a field and in shared
 * preferences, so other components can poll progress through the static read methods. Cancel
 * requests arrive on the main thread in onStartCommand and reach the worker through volatile
 * fields.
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

public class Audioplayer_1577196516_309516a145_PlaylistManager extends IntentService
{
	/**
	 * Actions and broadcast names share ON_COMPLETE_ACTION_PREFIX, which getActionPrefix exposes;
	 * extra keys use the separate EXTRA_PREFIX.
	 */
	private static final String
		ON_COMPLETE_ACTION_PREFIX = "com.welrivex.preangluktungs.Audioplayer_1577196516_309516a145.PlaylistManager.",
		EXTRA_PREFIX = "com.welrivex.preangluktungs.PlaylistManager.extra.",
		LOAD_ACTION = ON_COMPLETE_ACTION_PREFIX + "action.LOAD",
		SAVE_ACTION = ON_COMPLETE_ACTION_PREFIX + "action.SAVE",
		EXPAND_ACTION = ON_COMPLETE_ACTION_PREFIX + "action.EXPAND",
		CANCEL_ACTION = ON_COMPLETE_ACTION_PREFIX + "action.CANCEL",
		PLAYLIST_LOADED_BROADCAST = ON_COMPLETE_ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
		PLAYLIST_NOT_LOADED_BROADCAST = ON_COMPLETE_ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
		PLAYLIST_EXPANDED_BROADCAST = ON_COMPLETE_ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
		PLAYLIST_SAVED_BROADCAST = ON_COMPLETE_ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
		ERROR_BROADCAST = ON_COMPLETE_ACTION_PREFIX + "broadcast.ERROR",
		ON_COMPLETE_ACTION_FILENAME = EXTRA_PREFIX + "FILENAME",
		ON_COMPLETE_ACTION_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID",
		ON_COMPLETE_ACTION_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
		ON_COMPLETE_ACTION_STATUS = EXTRA_PREFIX + "STATUS",
		ON_COMPLETE_ACTION_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
		ON_COMPLETE_ACTION_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
		ON_COMPLETE_ACTION_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
		ON_COMPLETE_ACTION_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
		ON_COMPLETE_ACTION_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	/**
	 * Applies only when a LOAD intent lacks the max-age extra; createLoadIntent always passes 0,
	 * which turns the age check off.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L; // one day

	private static final String STATUS_PREFS = "com.welrivex.preangluktungs.Audioplayer_1577196516_309516a145.PlaylistManager",
		STATUS_PREF_KEY = "STATUS";

	/**
	 * Static, so it outlives service instances; set by broadcastPlaylistLoaded,
	 * broadcastPlaylistExpanded and setLoadedPlaylist, and read as the source for EXPAND and SAVE.
	 */
	private static Playlist loadedPlaylist = null;

	/**
	 * Volatile because the worker thread writes these while onDestroy and onStartCommand read or
	 * change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, so once a cancel reaches this instance every later check in it sees a
	 * cancel.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1577196516_309516a145_PlaylistManager()
	{
		super("Audioplayer_1577196516_309516a145_PlaylistManager");
	}

	public static String getActionPrefix()
	{
		return ON_COMPLETE_ACTION_PREFIX;
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the saved playlist whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(LOAD_ACTION, null, context,
			Audioplayer_1577196516_309516a145_PlaylistManager.class);
		intent.putExtra(ON_COMPLETE_ACTION_FILENAME, filename);
		intent.putExtra(ON_COMPLETE_ACTION_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; the stored string comes from writeStatus
	 * as an enum name, which valueOf turns back into the constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(STATUS_PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A loader is also used to write files in savePlaylist, so it is left alone while saving
		// and an in-progress save is not cut off.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// IntentService handles queued intents one at a time, so a cancel must act here; handled
		// in onHandleIntent it would wait behind the very load or expand it should stop. The
		// intent is still passed to super and later ignored by onHandleIntent.
		if (intent != null && CANCEL_ACTION.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null) {
			String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				// Set before reading the file so isLoadingOrExpanding reports true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(ON_COMPLETE_ACTION_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(ON_COMPLETE_ACTION_MAX_AGE_MILLISECS,
					DEFAULT_MAX_AGE_MILLISECS);
				Playlist playlist;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel can arrive during loadPlaylist, so the flags are checked only after
					// it returns.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				}
				else {
					// A null or empty filename fails at once, with no loader created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// A null playlist means not found, stale or failed; the not-loaded broadcast
				// carries the status so receivers can tell these apart.
				if (playlist != null) {
					broadcastPlaylistLoaded(filename, playlist);
				}
				else {
					broadcastPlaylistNotLoaded(filename);
				}
			}
			else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = Audioplayer_1577196516_309516a145_PlaylistManager.loadedPlaylist;
				if (playlist != null) {
					String filename;
					Playlist expandedPlaylist = null;
					boolean saveAfterExpanding = false;
					String playlistId = playlist.id;
					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra(ON_COMPLETE_ACTION_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(ON_COMPLETE_ACTION_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(ON_COMPLETE_ACTION_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(ON_COMPLETE_ACTION_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(ON_COMPLETE_ACTION_FILENAME);
					// With a null filename the save flag is still read, and savePlaylist then
					// rejects the null name with ERROR_SAVING; an empty name leaves the flag
					// false.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(ON_COMPLETE_ACTION_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						Resources resources = getResources();
						if (resources != null) {
							// The expander keeps the source playlist's id and name, and the fixed
							// bit rate, size and timing values are copied across before the tracks
							// are added.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expander.fixedBitRate = playlist.fixedBitRate;
							expander.fixedFileSize = playlist.fixedFileSize;
							expander.fixedPlayTimeMillisecs = playlist.fixedPlayTimeMillisecs;
							expander.fixedBufferTimeMillisecs = playlist.fixedBufferTimeMillisecs;
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
								.build();
						}
					}
					// Checked after build because a cancel may land while addTracks is running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist. broadcastPlaylistExpanded()
						// then makes it the loaded playlist.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						// Saving comes after the broadcast, so receivers learn of the expansion
						// before the file write starts.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No loaded playlist to expand, so the error broadcast carries neither
					// filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(ON_COMPLETE_ACTION_FILENAME);
				// Saves whatever playlist is loaded statically; a null playlist or filename ends
				// in ERROR_SAVING inside savePlaylist.
				savePlaylist(Audioplayer_1577196516_309516a145_PlaylistManager.loadedPlaylist, filename);
			}
			else if (CANCEL_ACTION.equals(action)) {
				// nothing to do, taken care of in onStartCommand()
			}
		}
	}

	// helper methods

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		// Returns null on cancel, failure, stale data or a missing file, each with its own status.
		// The time is taken before load, and age is that time minus loader.timestamp. Example: max
		// age 86,400,000 and a timestamp two hours old gives an age of 7,200,000, so FRESH; a
		// timestamp later than now gives a negative age, so STALE.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		try {
			long currentTimeMillis = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				// A cancel leaves the status at LOADING here; onHandleIntent then sets
				// CANCELLED_LOADING.
				if (!loader.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			long ageMillisecs = currentTimeMillis - loader.timestamp;
			if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService gets the playlist before the loaded broadcast is sent.
				AudioService.onPlaylistLoaded(playlist);
			}
			else {
				setStatus(PlaylistStatus.STALE);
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
	 * The field feeds the status extra in broadcasts; the preference serves readStatus in other
	 * components.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		writeStatus(STATUS_PREF_KEY, status);
	}

	private void writeStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(STATUS_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so readStatus sees the new
				// value as soon as this returns.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_LOADED_BROADCAST);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Set before sending so any receiver calling getLoadedPlaylist gets this playlist.
			loadedPlaylist = playlist;
			intent.putExtra(ON_COMPLETE_ACTION_FILENAME, filename);
			intent.putExtra(ON_COMPLETE_ACTION_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_EXPANDED_BROADCAST);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			loadedPlaylist = playlist;
			intent.putExtra(ON_COMPLETE_ACTION_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(ON_COMPLETE_ACTION_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status left by loadPlaylist, such as NOT_FOUND or STALE.
		intent.putExtra(ON_COMPLETE_ACTION_STATUS, status.name());
		intent.putExtra(ON_COMPLETE_ACTION_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(ON_COMPLETE_ACTION_STATUS, status.name());
		// Filename and playlist id are optional; callers pass null for whichever does not apply.
		if (filename != null) {
			intent.putExtra(ON_COMPLETE_ACTION_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(ON_COMPLETE_ACTION_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Set again because the EXPAND path arrives here with status EXPANDED.
		setStatus(PlaylistStatus.SAVING);
		// Assigned to the loader field so onDestroy's SAVING check is what keeps this write from
		// being cancelled.
		loader = new Playlist.PlaylistLoader(playlist);
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
}
