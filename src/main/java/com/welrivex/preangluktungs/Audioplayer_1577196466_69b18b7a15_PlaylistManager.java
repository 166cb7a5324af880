/*
 * Loads a playlist from a file, expands the current playlist against four string-array resources,
 * and saves it back to a file, each as an action handled one at a time on the IntentService worker
 * thread. Every status change goes into a volatile field and is also written to private
 * SharedPreferences, so the static helpers can read the state from any context. Outcomes go out as
 * local broadcasts carrying the filename, the playlist id or the status name. The loaded or
 * expanded playlist is kept in a static field and passed to AudioService. Cancel requests are
 * handled in onStartCommand on the main thread, setting flags that the worker checks after loading
 * or expanding.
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
import com.welrivex.preangluktungs.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading Playlists from files and "expanding" them by matching them to available resources.
 * 
 */
public class Audioplayer_1577196466_69b18b7a15_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names are built from getActionPrefix() during static initialization, so
	 * changing the prefix changes every intent action that senders and receivers must match.
	 */
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

	private static final String EXTRA_FILENAME = "com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.welrivex.preangluktungs.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";
	// to set the age of a playlist that is considered fresh
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
	private static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

	private static final String EXTRA_FILES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// name of the preferences holding the playlist status
	private static final String PREFERENCES_NAME = "com.welrivex.preangluktungs.Audioplayer_1577196466_69b18b7a15.PlaylistManager";

	// preference key of the playlist status
	private final static String SAVED_STATUS = "STATUS";

	/**
	 * Static, so it outlives a single service instance; it is replaced only after a successful
	 * load or expand that was not cancelled, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;
	/**
	 * These are volatile because onStartCommand and onDestroy read them on the main thread while
	 * onHandleIntent assigns them on the worker thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Mirrors the value stored under SAVED_STATUS; broadcastError reads this field, so callers set
	 * the status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1577196466_69b18b7a15_PlaylistManager() {
		super("Audioplayer_1577196466_69b18b7a15_PlaylistManager");
	}

	/**
	 * Creates an intent that makes this service load the playlist in the given file.
	 * 
	 * @see IntentService
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// The intent names this class explicitly, so startService delivers it here.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577196466_69b18b7a15_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// a maximum age of 0 accepts the stored playlist whatever its age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the file is missing, unreadable, stale, cancelled or failed; on cancel no
	 * status is written, so LOADING remains, and a failure is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxPlaylistCacheAgeInMilliseconds) {
		// The loader is stored in the field before loading starts, so a cancel arriving meanwhile
		// can mark it CANCELLED.
		Playlist playlist = null;
		loader = new PlaylistLoader();
		try {
			// The time is taken before load(), so time spent loading does not add to the age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long playlistCacheAgeInMilliseconds = now - loader.timestamp;
				// A max age of 0 or less accepts any age. Otherwise, with max age DAY_IN_MILLIS
				// and a timestamp 1000 ms before now, the age is 1000 and the playlist is FRESH; a
				// timestamp after now gives a negative age and is STALE.
				if (maxPlaylistCacheAgeInMilliseconds <= 0 || playlistCacheAgeInMilliseconds >= 0 && playlistCacheAgeInMilliseconds <= maxPlaylistCacheAgeInMilliseconds) {
					playlist = loader.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					// AudioService receives the playlist here, before onHandleIntent checks for
					// cancellation and sets currentPlaylist.
					AudioService.onPlaylistLoaded(playlist);
				} else {
					updateStatus(PlaylistStatus.STALE);
				}
			} else if (!loader.isCancelled()) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			updateStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	public static String getActionPrefix() {
		return "com.welrivex.preangluktungs.Audioplayer_1577196466_69b18b7a15.PlaylistManager.";
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename reports ERROR_SAVING, with the filename
		// (possibly null) in the error broadcast.
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		updateStatus(PlaylistStatus.SAVING);
		// Replacing the loader field means onDestroy sees this saving loader; it leaves it alone
		// while the status is SAVING.
		this.loader = new PlaylistLoader(playlist);
		try {
			loader.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			e.printStackTrace();
			broadcastError(filename, null);
		}
	}

	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		// Both the in-memory field and the preference are updated, so loadStatus in other
		// components sees the same value.
		saveStatus(SAVED_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(BROADCAST_CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences savedValues = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (savedValues != null) {
			SharedPreferences.Editor editor = savedValues.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit() writes synchronously on this worker thread, so the status is stored
				// before the following broadcast is sent.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(BROADCAST_CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return loadStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = loadStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = loadStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored. saveStatus stores status.name(), so valueOf
	 * maps the string back to the same constant.
	 */
	static PlaylistStatus loadStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences savedValues = wrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (savedValues != null) {
			if (savedValues.contains(SAVED_STATUS)) {
				status = PlaylistStatus.valueOf(savedValues.getString(SAVED_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1577196466_69b18b7a15_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Marking the loader CANCELLED makes loader.isCancelled() true for the checks in
		// loadPlaylist and onHandleIntent; an expander is cancelled the same way.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			updateStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra the default is one day; intents from createLoadIntent always carry
			// 0, which accepts a playlist of any age.
			final long maxPlaylistCacheAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			// LOADING has already been stored, so an empty filename moves it straight to
			// ERROR_LOADING.
			if (filename == null || "".equals(filename)) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxPlaylistCacheAgeInMilliseconds);
			// Any of three signals counts as a cancel: the flag from onStartCommand, a cancelled
			// loader, or a cancelled expander left from an earlier expand. A cancel gives
			// CANCELLED_LOADING even when a playlist was read, and currentPlaylist stays as it
			// was.
			if (!cancelled && (loader == null || !loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
				if (playlist != null) {
					Intent loadIntent = new Intent();
					loadIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					loadIntent.addCategory(BROADCAST_CATEGORY_DEFAULT);
					// currentPlaylist is set before sending, so receivers calling
					// getCurrentPlaylist get the new playlist.
					currentPlaylist = playlist;
					loadIntent.putExtra(EXTRA_FILENAME, filename);
					loadIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(loadIntent);
				} else {
					Intent loadIntent = new Intent();
					loadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					loadIntent.addCategory(BROADCAST_CATEGORY_DEFAULT);
					// This is STALE, NOT_FOUND or ERROR_LOADING.
					loadIntent.putExtra(EXTRA_STATUS, status.name());
					loadIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(loadIntent);
				}
				return;
			} else {
				updateStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
		} else if (ACTION_EXPAND.equals(action)) {
			updateStatus(PlaylistStatus.EXPANDING);
			// Expansion always works on whatever playlist an earlier load or setCurrentPlaylist
			// left in the static field.
			Playlist playlist = currentPlaylist;
			if (playlist == null) {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;
			// The four ids default to 0 and are passed straight to getStringArray, so callers must
			// name a string-array resource for each.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			// if the filename is empty the playlist will not be saved
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename turns saving off. A null filename with the flag set still gives
			// true, and savePlaylist then reports ERROR_SAVING.
			boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			// perform the expansion
			Playlist expandedPlaylist = null;
			// A cancel that arrived before this point skips the expansion entirely.
			if (cancelled) {
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else {
				Resources resources = getResources();
				if (resources != null) {
					// The expander goes into the field before addTracks runs, so a cancel on the
					// main thread can stop it partway; the playlist's metadata is copied over so
					// the expanded playlist keeps it.
					expander = new PlaylistExpander(playlist.id, playlist.title);
					String[] files = resources.getStringArray(filesResId);
					String[] titles = resources.getStringArray(titlesResId);
					String[] descriptions = resources.getStringArray(descriptionsResId);
					String[] trackTypes = resources.getStringArray(trackTypesResId);
					expander.description = playlist.description;
					expander.created = playlist.created;
					expander.creator = playlist.creator;
					expander.modified = playlist.modified;
					expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
				}
			}
			// A cancel takes precedence even if build() returned a playlist, so a cancelled
			// expansion never replaces currentPlaylist.
			if (expander != null && expander.isCancelled()) {
				updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			} else if (expandedPlaylist != null) {
				updateStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the expanded playlist; currentPlaylist is replaced with it below.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				Intent expandIntent = new Intent();
				expandIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				expandIntent.addCategory(BROADCAST_CATEGORY_DEFAULT);
				currentPlaylist = expandedPlaylist;
				expandIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
				broadcastManager.sendBroadcast(expandIntent);
				if (saveAfterExpanding) {
					// Saving follows the expanded broadcast, so the status moves from EXPANDED to
					// SAVING and then to SAVED or ERROR_SAVING.
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				updateStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			return;
		} else if (ACTION_SAVE.equals(action)) {
			// With no current playlist, savePlaylist replaces this SAVING status with
			// ERROR_SAVING.
			updateStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
			return;
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent joins the worker queue, so
			// the cancel takes effect at once instead of waiting behind queued work; super still
			// queues it, and onHandleIntent then does nothing for it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() stops the service, and onDestroy then cancels again any loader or
				// expander that is still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
