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
 * IntentService runs onHandleIntent one intent at a time on a single worker thread, while
 * onStartCommand and onDestroy run on the main thread. The volatile fields are shared across those
 * threads. The status is also persisted so other components can read it through readStatus().
 */
public class Audioplayer_1577196302_f02ffaf5bf_PlaylistManager extends IntentService {
	
	// Broadcaster to send broadcast intents.
	private LocalBroadcastManager mBroadcaster;
	
	// Current status of the manager.
	private volatile PlaylistStatus mStatus;
	
	// Whether the current playlist manager process was cancelled.
	private volatile boolean mCancelled;

    // Current loader used for loading and saving playlists.
    private volatile Playlist.PlaylistLoader mLoader;

    // Current expander used for expanding playlists.
    private volatile Playlist.PlaylistExpander mExpander;
	
	public Audioplayer_1577196302_f02ffaf5bf_PlaylistManager() {
        // The worker thread is named after this class. Status stays UNKNOWN until the first intent
        // sets it.
        super(Audioplayer_1577196302_f02ffaf5bf_PlaylistManager.class.getSimpleName());

        // Set default status to unknown.
        mStatus = PlaylistStatus.UNKNOWN;
    }
	
	@Override
	public void onCreate () {
		// mBroadcaster is set here, before any intent reaches onHandleIntent, and every publish
		// and error path relies on it being non-null.
		super.onCreate();
		
		// Get the local LocalBroadcastManager instance.
        mBroadcaster = LocalBroadcastManager.getInstance(this);
	}

    /**
     * Creates the intent needed to invoke a playlist load operation.
     * This method can be called by other components to properly create the intent before it is
     * sent to this service for processing.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionName(ACTION_LOAD), null, context,
                Audioplayer_1577196302_f02ffaf5bf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);

        // None-zero value of this extra will cause the service to enforce it.
        long query_interval_millisecs = 0;
        // Writing 0 explicitly matters: when the extra is absent, onHandleIntent falls back to
        // MILLISECS_PER_DAY (86,400,000 ms).
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, query_interval_millisecs);
        return intent;
    }

    /**
     * A save in progress is left to finish; the loader gets a cancel request only when status is
     * not SAVING. Both requests only set flags, and this method does not wait for them.
     */
    @Override
	public void onDestroy () {
        // Ask a running loader to cancel, unless a playlist is being saved.
        if (mStatus != PlaylistStatus.SAVING && mLoader != null &&
                (mLoader.isLoading() || mLoader.isSaving())) {
            mLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL_REQUESTED;
        }
        // Stop a running expander.
        if (mExpander != null && (mExpander.isRunning() || mExpander.isPending())) {
            mExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent is passed straight to super, and onHandleIntent then ignores it.
            return super.onStartCommand(intent, flags, startId);
        }

        // If we're cancelling, set the cancelled flag and cancel any loader.
        if(getActionName(ACTION_CANCEL).equals(intent.getAction())) {
            // Cancel is acted on here, on the main thread, because the worker thread would only
            // reach the cancel intent after it finished the current one.
            mCancelled = true;
            if (mLoader != null) {
                // Request for a cancel loader; this will cancel the loader as soon as possible.
                mLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCEL_REQUESTED;
            }
            if (mExpander != null) {
                // Signal the expander to stop working.
                mExpander.cancel();
            }
            // stopSelf() ends the service, and IntentService's onDestroy then quits the worker
            // looper, so intents still queued behind the current one are not handled.
            stopSelf();
        }
        // The cancel intent is still queued through super, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
	protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        // Extract the action this intent is requesting us to take.
        final String action = intent.getAction();

        // Cancellation intents are handled by onStartCommand.
        // So we skip processing those intents here to avoid handling them twice.

        // This service accepts various actions and handles them as appropriate.
        if (getActionName(ACTION_LOAD).equals(action)) {
            // LOADING is persisted before the filename is checked, so isLoading() reports true as
            // soon as a load intent is being handled.
            setStatus(PlaylistStatus.LOADING);

            // Extract the filename of the playlist to load.
            final String filename = intent.getStringExtra(EXTRA_FILENAME);

            // Extract the maximum age of the playlist from the intent.
            // Value of 0 means no max age checking is needed.
            long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);

            // A filename is required for loading.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // Load the playlist.
            Playlist playlist = null;
            // This blocks until the file is read or rejected. The status ends as FRESH, STALE,
            // NOT_FOUND or ERROR_LOADING, or stays LOADING when the load is cancelled.
            playlist = loadPlaylist(filename, max_age_millisecs);

            // At this point, if the current operation was cancelled, then we should not
            // publish the loaded playlist, and instead finish as soon as possible.
            // Also need to check for cancellations from other operations which might arise
            // independent of the current operation being processed.
            if (mCancelled ||
                    (mLoader != null && mLoader.isCancelled()) ||
                    (mExpander != null && mExpander.isCancelled())) {
                // This check also runs when a playlist was read, so a loaded playlist is discarded
                // and reported as CANCELLED_LOADING whenever any of these conditions holds.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                // After the successful load operation, publish the freshly-loaded
                // playlist.
                PublishPlaylistLoadedItem(playlist, filename);
            } else {
                // Failed.

                // Prepare a fail broadcast message.
                Intent i = new Intent();
                // EXTRA_STATUS carries the status loadPlaylist left, for example STALE or
                // NOT_FOUND, so receivers can tell why nothing was loaded.
                i.setAction(getActionName(ACTION_PLAYLIST_NOT_LOADED));
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_STATUS, mStatus.name());
                i.putExtra(EXTRA_FILENAME, filename);

                // Broadcast the fail result back to the caller.
                mBroadcaster.sendBroadcast(i);
            }

        } else if (getActionName(ACTION_SAVE).equals(action)) {
            setStatus(PlaylistStatus.SAVING);

            // Extract the filename of the playlist to save.
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // This saves the static current playlist, not one carried by the intent. savePlaylist
            // reports ERROR_SAVING when there is no playlist or no filename.
            savePlaylist(mCurrentPlaylist, filename);

        } else if (getActionName(ACTION_EXPAND).equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Read once into a local, so the rest of this branch uses one playlist even if the
            // static field changes.
            final Playlist current = mCurrentPlaylist;

            // Expand only when there is a valid current playlist.
            if (current == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            // The id is kept for error broadcasts because the expansion result may be null.
            String playlist_id = current.id;

            // Extract the various resource ids to the playlist resources.
            final int files_resid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titles_resid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descs_resid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int track_type_resid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off even when EXTRA_SAVE_AFTER_EXPANDING is true. A
            // null filename does not, and savePlaylist then reports ERROR_SAVING.
            final boolean save_after_expanding = !"".equals(filename) &&
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;
            if (mCancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, current.id);
                return;
            } else {
                // Get a reference to an expander.
                Resources resources = getResources();

                if (resources != null) {
                    // This replaces any earlier expander, so from here on cancel and onDestroy act
                    // on this one.
                    mExpander = new Playlist.PlaylistExpander(current.id, current.title);
                    // Missing resource id extras default to 0, and getStringArray(0) throws
                    // Resources.NotFoundException, so all four ids must be supplied.
                    String[] files = resources.getStringArray(files_resid);
                    String[] titles = resources.getStringArray(titles_resid);
                    String[] descs = resources.getStringArray(descs_resid);
                    String[] track_types = resources.getStringArray(track_type_resid);

                    // Copy some details from current playlist.
                    mExpander.description = current.description;
                    mExpander.coverImage = current.coverImage;
                    mExpander.author = current.author;
                    mExpander.category = current.category;

                    // This runs synchronously on the worker thread. A cancel from the main
                    // thread reaches it only through mExpander.cancel().
                    playlist = mExpander.addTracks(files, titles, descs, track_types).build();
                }
            }

            // Checked before the result, so an expansion that finished but was cancelled is not
            // published.
            if (mExpander != null && mExpander.isCancelled()) {
                // We cancelled expansion in the meantime.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist_id);
            } else if (playlist != null) {
                // Expansion worked.
                setStatus(PlaylistStatus.EXPANDED);

                // Let the audio service know about the expanded playlist.
                AudioService.onPlaylistExpanded(playlist);

                // Publish the expanded playlist.
                PublishPlaylistExpandedItem(playlist);

                // The saved file holds the expanded one, which is already current by now.
                if (save_after_expanding) {
                    savePlaylist(playlist, filename);
                }
            } else {
                // Expansion failed.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlist_id);
            }
        } else if (getActionName(ACTION_CANCEL).equals(action)) {
            // Skip this one since ACTION_CANCEL is handled by onStartCommand.
        }

	}

    /**
     * Writes synchronously through a new loader kept in mLoader, so cancel and onDestroy can reach
     * it. Ends as SAVED with a saved broadcast, or as ERROR_SAVING with an error broadcast; an
     * IOException is caught, not rethrown.
     */
    private void savePlaylist(Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again because the expand path arrives here with EXPANDED, and SAVING keeps onDestroy
        // from cancelling the write.
        setStatus(PlaylistStatus.SAVING);

        mLoader = new Playlist.PlaylistLoader(playlist);

        try {
            mLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns null unless the file opened, passed the age check and was read. The status records
     * which case applied.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        // Perform a synchronous load of the file.
        Playlist playlist = null;

        mLoader = new Playlist.PlaylistLoader();

        try {
            // The time is taken before load(), so time spent loading does not count toward the
            // file's age.
            long current_time_millisecs = System.currentTimeMillis();
            mLoader.load(this, filename);

            // A cancel returns without setting a status, so mStatus stays LOADING.
            if (mLoader.isCancelled() || mLoader.hasFailed()) {
                // Nothing to read.
                if (!mLoader.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
                return null;
            }

            // Determine the number of milliseconds since the file's timestamp.
            long delta_millisecs = current_time_millisecs - mLoader.timestamp;

            // Reject stale playlists.
            if (max_age_millisecs > 0 &&
                    (delta_millisecs < 0 || delta_millisecs > max_age_millisecs)) {
                // With the one-day default, a file stamped 90,000,000 ms ago exceeds 86,400,000
                // and is STALE. A timestamp in the future gives a negative delta and is stale too.
                // A limit of 0 skips this check.
                setStatus(PlaylistStatus.STALE);
                return null;
            }

            playlist = mLoader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before the caller decides whether to publish, so it also hears
            // of playlists that are then dropped as cancelled.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            // A missing file is reported as NOT_FOUND without a stack trace. This catch must stay
            // before IOException, its superclass.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();

            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

	/**
	 * The current playlist is set before the broadcast is sent, so receivers calling
	 * getCurrentPlaylist() see it. The broadcast carries only the filename and id.
	 */
	private void PublishPlaylistLoadedItem(Playlist playlist, final String filename) {
	    if (playlist != null) {
	    	Intent i = new Intent();
	    	i.setAction(getActionName(ACTION_PLAYLIST_LOADED));
	    	i.addCategory(Intent.CATEGORY_DEFAULT);

	    	// Set the current playlist to the one received.
            setCurrentPlaylist(playlist);

	    	// Prepare broadcast intent containing the loaded playlist.
	    	i.putExtra(EXTRA_FILENAME, filename);
	    	i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

	    	mBroadcaster.sendBroadcast(i);
	    }
	}
	
	/**
	 * As with loading, the current playlist is replaced before receivers are told the id.
	 */
	private void PublishPlaylistExpandedItem(Playlist playlist) {
	    if (playlist != null) {
	    	Intent i = new Intent();
	    	i.setAction(getActionName(ACTION_PLAYLIST_EXPANDED));
	    	i.addCategory(Intent.CATEGORY_DEFAULT);

            // Set the current playlist to point the playlist, after successful expanding.
	    	setCurrentPlaylist(playlist);
	    	
	    	// Prepare broadcast intent containing the expanded playlist.
	    	i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    	
	    	mBroadcaster.sendBroadcast(i);
	    }
	}

	private void broadcastSaved(final String filename) {
    	Intent i = new Intent();
    	i.setAction(getActionName(ACTION_PLAYLIST_SAVED));
    	i.addCategory(Intent.CATEGORY_DEFAULT);

    	// Prepare broadcast intent containing the saved file name.
    	i.putExtra(EXTRA_FILENAME, filename);

    	mBroadcaster.sendBroadcast(i);
	}

    /**
     * Static, so it is shared by every instance of this service and by callers of
     * getCurrentPlaylist(). It outlives a destroyed service for as long as the process lives.
     */
    private static Playlist mCurrentPlaylist;

	static Playlist getCurrentPlaylist() { return mCurrentPlaylist; }
    static void setCurrentPlaylist(Playlist playlist) { mCurrentPlaylist = playlist; }

    /**
     * Every status change is written to preferences so readStatus() in other components sees it.
     * commit() writes synchronously on the calling thread.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        // Also save the current status to preferences.
        writePreference(KEY_STATUS, status);
    }

	/**
	 * EXTRA_STATUS is mStatus at send time, so setStatus must run before this. The filename and id
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlist_id) {
	    Intent i = new Intent();
	    i.setAction(getActionName(ACTION_ERROR));
	    i.addCategory(Intent.CATEGORY_DEFAULT);
	
	    // Prepare broadcast intent containing status of the operation.
	    i.putExtra(EXTRA_STATUS, mStatus.name());

        // Include filename in the broadcast intent.
        if (filename != null)
	        i.putExtra(EXTRA_FILENAME, filename);

        // Include playlist id.
        if (playlist_id != null)
            i.putExtra(EXTRA_PLAYLIST_ID, playlist_id);

	    mBroadcaster.sendBroadcast(i);
	}

    /**
     * Returns true when the playlist manager is expanding a playlist at the moment; false otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        // These read the persisted status, not mStatus, so they work without a running service. A
        // status left by a finished or killed service is still reported.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true when the playlist manager is loading or expanding at the moment; false otherwise.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        // EXPANDING counts as loading.
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true when the playlist manager is saving or expanding at the moment; false otherwise.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        // EXPANDING also counts as saving.
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Read the status persisted by the service.
        SharedPreferences preferences = context.getSharedPreferences(getPrefsID(), MODE_PRIVATE);
        // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
        // name. The default is never used, because of the contains() check.
        if (preferences != null && preferences.contains(KEY_STATUS))
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    private void writePreference(String key, PlaylistStatus status) {
		// Get the persistent prefs object.
		SharedPreferences prefs = getSharedPreferences(getPrefsID(), MODE_PRIVATE);

		if (prefs != null) {
			// Get an editor instance to modify preferences.
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Save the status under the given key.
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

    /**
     * writePreference and readStatus must use the same preferences file, and both take its name
     * from here.
     */
    private static String getPrefsID() {
		return "com.example.preangluktungs.Audioplayer_1577196302_f02ffaf5bf.PlaylistManager";
	}

    /**
     * Returns the prefix shared by all of this service's actions and broadcasts.
     */
    public static String getActionPrefix() {
        return "com.example.preangluktungs.Audioplayer_1577196302_f02ffaf5bf.PlaylistManager.";
    }

    /**
	 * Returns the full name of the given action, so that all of this service's actions have the same prefix.
	 */
	private static String getActionName(String action) {
		// For example, ACTION_LOAD becomes the prefix followed by "action.LOAD". Broadcast actions
		// get the same prefix.
		return getActionPrefix() + action;
	}
	
	/** Possible actions which this service can handle. */
	// [StoreName.]PlaylistManager.action.LOAD
	// [StoreName.]PlaylistManager.action.CANCEL
	// [StoreName.]PlaylistManager.action.SAVE
	static private final String ACTION_LOAD = "action.LOAD";
	static private final String ACTION_EXPAND = "action.EXPAND";
	static private final String ACTION_CANCEL = "action.CANCEL";
	static private final String ACTION_SAVE = "action.SAVE";
	
	/** Possible starter extras which this service accepts. */
	static private final String EXTRA_FILENAME = "com.example.preangluktungs.PlaylistManager.extra.FILENAME";
	static private final String EXTRA_PLAYLIST_ID = "com.example.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";
	static private final String EXTRA_STATUS = "com.example.preangluktungs.PlaylistManager.extra.STATUS";
	static private final String EXTRA_SAVE_AFTER_EXPANDING = "com.example.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    static private final String EXTRA_MAX_AGE_MILLISECS = "com.example.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Resource ID of the list of files.
    static private final String EXTRA_FILES_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
    // Resource ID of the list of titles.
    static private final String EXTRA_TITLES_RES_ID = "com.example.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
    // Resource ID of the list of descriptions.
    static private final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.example.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    // Resource ID of the list of track types.
    static private final String EXTRA_TRACK_TYPES_RES_ID ="com.example.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Stores PlaylistStatus names, so renaming an enum constant makes stored values unreadable by
     * readStatus().
     */
    private static final String KEY_STATUS = "STATUS";

    // Default maximum playlist age when the load intent does not give one.
    private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000L;
	
	/** Possible action broadcasts which this service can send. */
	private static final String ACTION_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "broadcast.ERROR";
}
