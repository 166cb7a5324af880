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
 * Background service for loading, expanding and saving a playlist.
 */
public class Audioplayer_1577196345_447a8131fb_PlaylistManager extends IntentService {
	
	/**
	 * Prefix of the intent actions and broadcasts of this service.
	 */
	private static final String packagePrefix = "com.example.preangluktungs.Audioplayer_1577196345_447a8131fb.PlaylistManager.";
	// Prefix of the intent extras
	private static final String extraPrefix = "com.example.preangluktungs.PlaylistManager.";
	// Intent actions to be handled
	private static final String ACTION_LOAD = packagePrefix + "action.LOAD";
	private static final String ACTION_EXPAND = packagePrefix + "action.EXPAND";
	private static final String ACTION_SAVE = packagePrefix + "action.SAVE";
	private static final String ACTION_CANCEL = packagePrefix + "action.CANCEL";
	// Intent action broadcasts by this service
	private static final String BROADCAST_PLAYLIST_LOADED = packagePrefix + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = packagePrefix + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = packagePrefix + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = packagePrefix + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = packagePrefix + "broadcast.ERROR";
	// Intent extras to be sent to the service
	private static final String EXTRA_FILENAME = extraPrefix + "extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = extraPrefix + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = extraPrefix + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = extraPrefix + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = extraPrefix + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = extraPrefix + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = extraPrefix + "extra.MAX_AGE_MILLISECS";
	// Intent extras that will be returned in broadcasts from the service
	private static final String EXTRA_PLAYLIST_ID = extraPrefix + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = extraPrefix + "extra.STATUS";
	
	/**
	 * Sends a max age of 0, which turns off the staleness check in loadPlaylist. Without this
	 * extra, onHandleIntent would use a 24 hour limit instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577196345_447a8131fb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	// Loads and saves the requested playlist
	private volatile Playlist.PlaylistLoader loader;
	// Expands the requested playlist
	private volatile Playlist.PlaylistExpander expander;
	// Sends local broadcasts
	private LocalBroadcastManager broadcaster;
	// Status of playlist
	private volatile PlaylistStatus status;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread in onHandleIntent, so
	 * it is volatile.
	 */
	private volatile boolean cancelled;
	// The most recently loaded/expanded playlist
	private static Playlist currentPlaylist;
	
	public Audioplayer_1577196345_447a8131fb_PlaylistManager() {
		super("Audioplayer_1577196345_447a8131fb_PlaylistManager");
		// Only the in-memory status starts as UNKNOWN. The stored status from an earlier instance
		// stays in shared preferences until updateStatus overwrites it.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Updates the current status of the playlist being managed by this service.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		// readStatus reads only the stored copy. Other components therefore see a status only once
		// it has been written here.
		putStatus("STATUS", status);
	}
	
	/**
	 * Stores the provided status value in shared preferences.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		// This file name must match the one in readStatus, or status reads will always return
		// UNKNOWN.
		SharedPreferences prefs = getSharedPreferences("com.example.preangluktungs.Audioplayer_1577196345_447a8131fb.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows it is sent.
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns the status value stored in shared preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.example.preangluktungs.Audioplayer_1577196345_447a8131fb.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored name is not a current
			// constant. Renaming a PlaylistStatus constant breaks reading values saved before the
			// rename.
			playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}
	
	/**
	 * Returns true if the current playlist is in the process of being expanded, otherwise false.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the current playlist is in the process of being loaded or expanded,
	 * otherwise false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = readStatus(wrapper);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the current playlist is in the process of being saved
	 * or expanded, otherwise false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus playlistStatus = readStatus(wrapper);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	@Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	  // A cancel request stops any running load, save or expansion before it is queued
	  if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
		  cancelled = true;
		  if (loader != null) {
			  loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
		  }
		  if (expander != null) {
			  expander.cancel();
		  }
		  stopSelf();
	  }
	  return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left to finish
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					// Ask the loader to stop at its next chance
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default applies only when the extra is absent: 24 * 60 * 60 * 1000 =
				// 86,400,000 ms. This fits in an int before it is widened to long.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Check that the operation hasn't been cancelled
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					// Broadcast the ID of the playlist that has been loaded
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast, so receivers calling getCurrentPlaylist
						// get the new playlist.
						currentPlaylist = playlist;
						// Include the name of the loaded file
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						// Include the ID of the playlist
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcastIntent);
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Include the status and the name of the file that was attempted to be loaded
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(broadcastIntent);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				return;
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// A missing resource ID defaults to 0, and getStringArray(0) throws
					// Resources.NotFoundException. Callers must supply all four IDs.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. If the save flag is set, savePlaylist then
					// rejects the null name and reports ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(
									playlist.id, playlist.tracks);
							String[] myFiles = resources.getStringArray(filesResId);
							String[] myTitles = resources.getStringArray(titlesResId);
							String[] myDescriptions = resources.getStringArray(descriptionsResId);
							String[] myTrackTypes = resources.getStringArray(trackTypesResId);
							expander.title = playlist.title;
							expander.annotation = playlist.annotation;
							expander.creator = playlist.creator;
							expander.info = playlist.info;
							expandedPlaylist = expander.addTracks(myFiles, myTitles, myDescriptions, myTrackTypes).build();
						}
					}
					// Check that the operation hasn't been cancelled
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						// Broadcast the ID of the playlist that has been expanded
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast, so receivers that read
						// getCurrentPlaylist see the expanded playlist.
						currentPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
						broadcaster.sendBroadcast(broadcastIntent);
						if (saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					return;
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				return;
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If no playlist has been loaded or expanded, currentPlaylist is null and
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(playlist, filename);
				return;
			} else if (ACTION_CANCEL.equals(action)) {
				return; // Has already been handled by onStartCommand
			}
		}
	}
	
	/**
	 * Attempts to save the specified playlist to the specified file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Starts true, so every path that does not reach a finished save reports ERROR_SAVING.
		// This includes a null playlist, a null or empty filename, and an IOException.
		boolean errored = true;
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			try {
				loader.save(this, filename);
				errored = false;
				updateStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (errored) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Returns the most recently loaded playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Sets the most recently loaded playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Loads the playlist from the given file. A positive maximum age discards a playlist
	 * that is older than that.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		try {
			// The time is taken before loading, so the time spent reading does not add to the
			// playlist's age.
			long currentTime = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long playlistAge = currentTime - loader.timestamp;
				// Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms before
				// currentTime, the age exceeds the limit and the result is STALE. A timestamp
				// later than currentTime gives a negative age and is also STALE. A max age of
				// 0 or less accepts any age.
				if (maxAgeInMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeInMillisecs)) {
					playlist = null;
					updateStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
			} else if (!loader.isCancelled()) {
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			playlist = null;
			updateStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			playlist = null;
			updateStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Broadcasts the error which resulted from a failed playlist operation.
	 * 
	 * @param filename Include this if the error is related to saving or loading a playlist.
	 * @param playlistId Include this if the error is related to manipulating a playlist that has already been identified.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Include the status and, if known, the file name and the playlist ID
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Broadcasts the name of the playlist file that has been saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		// Broadcast the file that was saved
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns the prefix of this service's action strings.
	 */
	public static String getActionPrefix() {
		// Only the action prefix is returned. Extra keys use a different prefix and cannot be
		// built from this value.
		return packagePrefix;
	}
	
}
