/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, and
 * the intent's action picks the branch in onHandleIntent. Each step records a PlaylistStatus in a
 * volatile field and in private shared preferences, so the static helpers can report progress from
 * any context. Each outcome goes out as a local broadcast carrying the status, filename or
 * playlist id. The loaded or expanded playlist lives in a static field that EXPAND and SAVE read,
 * so they need an earlier successful load or a setCurrentPlaylist call. A CANCEL intent is caught
 * in onStartCommand on the main thread, before it is queued, and flags the running loader or
 * expander.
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

public class Audioplayer_1577197222_c9bdf8290e_PlaylistManager extends IntentService {

	/**
	 * Set by a CANCEL intent on the main thread and read by the worker thread, hence volatile. It
	 * is never reset, so it stays set for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status set by this instance. Broadcasts report its name, and onDestroy checks it so a
	 * loader that is saving is not cancelled.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The loader and expander of the latest request, kept so onStartCommand and onDestroy can
	 * cancel work in progress. Both are null until the first load, save or expand.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static, so it outlives the service instance, which an IntentService stops once its queue is
	 * empty.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcaster;

	private final static String ACTION_LOAD = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.action.LOAD";
	private final static String ACTION_SAVE = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.action.SAVE";
	private final static String ACTION_CANCEL = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.action.CANCEL";
	private final static String ACTION_EXPAND = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.action.EXPAND";

	private final static String ACTION_PLAYLIST_LOADED = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private final static String ACTION_PLAYLIST_NOT_LOADED = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private final static String ACTION_PLAYLIST_EXPANDED = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private final static String ACTION_PLAYLIST_SAVED = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private final static String ACTION_ERROR = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.broadcast.ERROR";

	private final static String EXTRA_FILENAME = "com.example.preangluktungs.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.example.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_FILES_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.example.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private final static String EXTRA_STATUS = "com.example.preangluktungs.PlaylistManager.extra.STATUS";
	private final static String EXTRA_PLAYLIST_ID = "com.example.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";

	private final static String PREFS_NAME = "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager";
	private final static String PREF_STATUS = "STATUS";

	/**
	 * Returns the text that every action and broadcast action constant here begins with, so
	 * receivers can match them without the private constants.
	 */
	public static String getActionPrefix() {
		return "com.example.preangluktungs.Audioplayer_1577197222_c9bdf8290e.PlaylistManager.";
	}

	/**
	 * Builds a LOAD request whose max age of 0 turns off the staleness check in loadPlaylist, so
	 * any saved copy is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1577197222_c9bdf8290e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Reads the status last written by setStatus, or UNKNOWN when nothing has been stored yet. The
	 * stored text is the enum name, so valueOf maps it back.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * These checks read the persisted status rather than a live instance, so they work from
	 * outside the service but only report the last step recorded.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Audioplayer_1577197222_c9bdf8290e_PlaylistManager() {
		super("Audioplayer_1577197222_c9bdf8290e_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Cancels pending or running work when the service is torn down. A loader is left alone while
	 * the status is SAVING, so a write in progress can finish.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isRunning() || loader.isPending()) {
				loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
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
				// LOADING is set first so isLoadingOrExpanding sees it while the file is read.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the limit is 1000 * 3600 * 24 = 86,400,000 ms, which is one
				// day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 3600 * 24);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation takes precedence over whatever loadPlaylist returned and
					// replaces the status it set.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// The status name tells the receiver why nothing was loaded, for example
						// STALE or NOT_FOUND.
						if (playlist == null) {
							Intent broadcastMsg = new Intent();
							broadcastMsg.setAction(ACTION_PLAYLIST_NOT_LOADED);
							broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastMsg.putExtra(EXTRA_STATUS, status.name());
							broadcastMsg.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(broadcastMsg);
						} else {
							// Stored before broadcasting, so receivers that call
							// getCurrentPlaylist see the new playlist.
							setCurrentPlaylist(playlist);
							Intent broadcastMsg = new Intent();
							broadcastMsg.setAction(ACTION_PLAYLIST_LOADED);
							broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastMsg.putExtra(EXTRA_FILENAME, filename);
							broadcastMsg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(broadcastMsg);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = getCurrentPlaylist();
				Playlist newPlaylist = null;
				int filesResId = 0, titlesResId = 0, descriptionsResId = 0, trackTypesResId = 0;
				// Expanding needs a current playlist from an earlier load or expand.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off even when the flag is set.
					boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						Resources res = getResources();
						if (res != null) {
							// The expander starts from the current playlist's id and name and
							// takes its settings, flags, options and extras, so the result keeps
							// them while the tracks from the four string arrays are added.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							expander.settings = playlist.settings;
							expander.flags = playlist.flags;
							expander.options = playlist.options;
							expander.extras = playlist.extras;
							newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
					// A cancel from onStartCommand during addTracks or build shows up here, and it
					// is reported before any null-result error.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
					} else if (newPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist.id);
					} else {
						// Order matters here: AudioService gets the playlist first, then the
						// static current playlist is replaced, then receivers are told. Only after
						// that does the optional save run, which sends its own SAVED or error
						// broadcast.
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist.
						AudioService.onPlaylistExpanded(newPlaylist);
						Intent broadcastMsg = new Intent();
						broadcastMsg.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(newPlaylist);
						broadcastMsg.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
						broadcaster.sendBroadcast(broadcastMsg);
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever playlist is current. A null playlist or a missing filename ends
				// as ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * On success it returns right after broadcasting SAVED. Every other path, including bad
	 * arguments and an IOException, falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared loader field, so onDestroy sees the SAVING status and leaves it
			// running.
			loader = new Playlist.PlaylistLoader(playlist);
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Keeps the field and the stored copy in step. Each call writes preferences synchronously
	 * through commit.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writeStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastMsg = new Intent();
		broadcastMsg.setAction(ACTION_PLAYLIST_SAVED);
		broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastMsg.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(broadcastMsg);
	}

	private void writeStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Returns the playlist only when the load succeeds and is fresh enough. Otherwise it returns
	 * null with a status set, except that a cancelled load leaves the status for onHandleIntent to
	 * set.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		try {
			// The time is taken before the file is read, so a slow read doesn't count towards the
			// age.
			long now = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				long age = now - loader.timestamp;
				// A max age of zero or less means the saved playlist never goes stale
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told only about fresh playlists, and before the LOADED
					// broadcast goes out.
					AudioService.onPlaylistLoaded(playlist);
				}
			} else if (!loader.isCancelled()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	/**
	 * Carries the current status name, so one ERROR action covers every kind of failure. The
	 * filename and playlist id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastMsg = new Intent();
		broadcastMsg.setAction(ACTION_ERROR);
		broadcastMsg.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastMsg.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastMsg.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastMsg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(broadcastMsg);
	}

	/**
	 * Accessors for the static playlist shared by every instance and by callers in the same
	 * process.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

}
