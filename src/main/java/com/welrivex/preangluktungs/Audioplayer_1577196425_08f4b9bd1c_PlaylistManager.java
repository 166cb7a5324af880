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
 * <p>An {@link android.app.IntentService IntentService} subclass for handling load, expand and save operations on a playlist
 * in a background thread. The outcome of each task is sent out as a local broadcast.
 */
public class Audioplayer_1577196425_08f4b9bd1c_PlaylistManager extends IntentService {

    /**
     * Returns the string prefix used in action strings for this class.
     */
    static public String getActionPrefix() {
        // Every action and broadcast string of this class is this prefix plus a suffix such as
        // "action.LOAD" or "broadcast.ERROR", so senders and receivers must build them the same
        // way.
        return "com.welrivex.preangluktungs.Audioplayer_1577196425_08f4b9bd1c.PlaylistManager.";
    }

    /** Sends the manager's local broadcasts. */
    private LocalBroadcastManager broadcaster;

    /** The current status of this manager. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** The playlist file loader. */
    private volatile Playlist.PlaylistLoader fileLoader;

    /** The playlist expander. */
    private volatile Playlist.PlaylistExpander expander;

    /** The instance of the currently loaded and expanded playlist. */
    private static Playlist currentPlaylist;

    /** {@code true} if something has requested this task be cancelled. */
    private volatile boolean cancelled;

    /**
     * sets the single instance of the currently usable playlist.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * makes the currently loaded single playlist available
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Tells calling activity whether a playlist is currently being loaded or expanded
     * @param ctw the (activity) wrapper passed in to the intent service
     * @return {@code true} if currently loading or expanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctw) {
        PlaylistStatus status = readStatus( ctw );
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Tells calling activity whether a the playlist is currently being expanded
     * @param ctw the (activity) wrapper passed in to the intent service
     * @return {@code true} if currently expanding
     */
    static boolean isExpanding(ContextWrapper ctw) {
        return (readStatus( ctw ) == PlaylistStatus.EXPANDING);
    }

    /**
     * Tells calling activity whether a the playlist is currently being saved or expanded
     * @param ctw the (activity) wrapper passed in to the intent service
     * @return {@code true} if currently saving or expanding
     */
    static boolean isSavingOrExpanding(ContextWrapper ctw) {
        PlaylistStatus status = readStatus( ctw );
        return (status == PlaylistStatus.SAVING || status== PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the status last stored by this manager in the shared preferences.
     * @param ctw the (activity) wrapper passed in to the intent service
     * @return the stored status, or {@link PlaylistStatus#UNKNOWN UNKNOWN} if none has been stored.
     * @see PlaylistStatus PlaylistStatus
     */
	static PlaylistStatus readStatus( ContextWrapper ctw ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences file name must match the one storeStatus writes to, or the status is
        // always read as UNKNOWN.
        SharedPreferences spf = ctw.getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577196425_08f4b9bd1c.PlaylistManager", ContextWrapper.MODE_PRIVATE);
        if (spf != null) {
            if (spf.contains("STATUS")) {
                String statusString = spf.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                // The stored string is always written with name(), and valueOf throws
                // IllegalArgumentException for any string that is not a PlaylistStatus constant.
                status = PlaylistStatus.valueOf(statusString);
            }
        }
        return status;
	}

    /**
     * Creates an intent that represents an explicit request to load a playlist file.
     * @param ctw the calling context.
     * @param filename the name of the playlist file.
     * @return an Intent object with the values set appropriately for the request this manager is to carry out.
     */
	static Intent newLoadIntent(Context ctw, String filename ) {
        Intent intent = new Intent( Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "action.LOAD", null, ctw, Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.class);
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
        // A max age of 0 means no limit, so loads started through this intent never come back
        // STALE; the 24-hour default in onHandleIntent applies only when this extra is missing.
        intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L );
        return intent;
	}

	/**
     * Loads the playlist from the named file.
     * @param filename name of the playlist file to look for
     * @param maxAge the maximum age in milliseconds of the file, or 0 for no limit
     * @return the loaded playlist, or {@code null} if it could not be loaded or was too old
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        fileLoader = new Playlist.PlaylistLoader();
        try {
            // The time is read before load so the difference below is the file's age at the
            // start of the load.
            long modifiedDifferenceMillis= System.currentTimeMillis();
            // If load reports cancellation, no status is set here; on an error it is
            // ERROR_LOADING. Either way null is returned.
            fileLoader.load(this, filename);
            if ( !fileLoader.isCancelled() && !fileLoader.hasFailed() )
            {
                modifiedDifferenceMillis -= fileLoader.timestamp;
                // The age limit applies only when maxAge is positive. A modification time in
                // the future also counts as stale. For example, with maxAge 86,400,000 a
                // 25-hour-old file has age 90,000,000 and is STALE.
                if ( 0L < maxAge && (0 > modifiedDifferenceMillis || modifiedDifferenceMillis > maxAge) )
                {
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    playlist = fileLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // This runs before onHandleIntent stores the playlist and broadcasts
                    // PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if ( !fileLoader.isCancelled() )
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e)
        {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING );
        }
        return playlist;
    }

	/**
     * Saves the playlist to the named file.
     * @param playlist the playlist to be saved.
     * @param filename the name of the file to be written.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename falls through to ERROR_SAVING and an error
        // broadcast.
        if ( null != playlist && null != filename && ! "".equals( filename ) )
        {
            setStatus( PlaylistStatus.SAVING );
            fileLoader = new Playlist.PlaylistLoader( playlist );
            try {
              fileLoader.save( this, filename );
              // On success the method returns here, so the lines after the if block run only on
              // failure.
              setStatus( PlaylistStatus.SAVED );
              broadcastPlaylistSaved( filename );
              return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError(filename, null );
    }

    /**
     * This keeps the stored status information up to date.
     */
    private void setStatus( PlaylistStatus status )
    {
        this.status = status;
        // The status is kept both in the field and in the shared preferences, so the static
        // readStatus helpers see it through any context.
        storeStatus("STATUS", status );
    }

    /**
     * Composes a message that will notify the parent activity that {@link #onHandleIntent(android.content.Intent) onHandleIntent} has been stopped because of an error condition that has arisen.
     * @param playlistFileName the name of the playlist file that was trying to be loaded or saved, or {@code null}
     * @param playlistId the id of the playlist which was trying to be expanded, or {@code null}
     */
    private void broadcastError( String playlistFileName, String playlistId ) {
        Intent errorIntent = new Intent();
        errorIntent.setAction( Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "broadcast.ERROR" );
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This is the status just set by the caller, for example CANCELLED_LOADING or
        // ERROR_SAVING.
        errorIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name() );
        if ( null != playlistFileName )
        {
            errorIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", playlistFileName );
        }
        if ( null != playlistId )
        {
            errorIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
        broadcaster.sendBroadcast(errorIntent);
    }

    /**
     * Composes a message that will notify the parent activity that the
     * supplied playlist has been saved.
     * @param playlistFileName the name of the file the playlist was saved to.
     */
    private void broadcastPlaylistSaved( String playlistFileName ) {
            Intent saveIntent = new Intent();
            saveIntent.setAction( Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
            saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
            saveIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", playlistFileName );
            broadcaster.sendBroadcast( saveIntent );
    }

    private void storeStatus( String statusKey, PlaylistStatus status )
    {
      SharedPreferences spf = getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577196425_08f4b9bd1c.PlaylistManager", MODE_PRIVATE);
      if (spf != null)
      {
        SharedPreferences.Editor editor = spf.edit();
        if (editor != null)
        {
          editor.putString(statusKey, status.name());
          // commit writes synchronously before returning.
          editor.commit();
        }
      }
    }

    /**
     * An {@link android.app.IntentService IntentService} must always have a constructor that calls super("SomeName").
     */
    public Audioplayer_1577196425_08f4b9bd1c_PlaylistManager() {
        // The name is given to the worker thread.
        super("Audioplayer_1577196425_08f4b9bd1c_PlaylistManager");
    }

    /**
     * Sets up the broadcaster used to report progress.
     */
    @Override
    public void onCreate(){
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Cancels a load that is still going on (unless a save is under way) and a running expansion.
     */
    @Override
    public void onDestroy(){
        // A save under way is not cancelled, so the file write can finish.
        if ( status != PlaylistStatus.SAVING && null != fileLoader && (fileLoader.isRunning() || fileLoader.isPending()) )
        {
            fileLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
        }
        if ( null != expander  && (expander.isRunning() || expander.isPending()) )
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with an intent.
     * It carries out a LOAD, EXPAND or SAVE request and broadcasts the outcome.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if ( null != intent )
        {
            final String action = intent.getAction();
            if ( (Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "action.LOAD").equals(action))
            {
                // LOADING is stored first, so isLoadingOrExpanding reports true for the whole
                // request.
                setStatus(PlaylistStatus.LOADING );
                String filename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
                // One day, used only when the extra is absent.
                long maxAgeMillisec = intent.getLongExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (null != filename && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisec);
                    // Cancellation is checked before the result, so a cancelled request reports
                    // CANCELLED_LOADING even if a playlist was returned.
                    if (cancelled || (null != fileLoader && fileLoader.isCancelled()) || (null != expander && expander.isCancelled()) )
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    else if (null != playlist)
                    {
                      Intent intentComplete = new Intent();

                      intentComplete.setAction(Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
                      intentComplete.addCategory(Intent.CATEGORY_DEFAULT);
                      // store the list in its static home in the service
                      setCurrentPlaylist(playlist);
                      intentComplete.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
                      intentComplete.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id );
                      broadcaster.sendBroadcast(intentComplete);
                      return;
                    }
                    // nothing was loaded: report the status left by loadPlaylist
                    Intent intentNotLoaded = new Intent();
                    intentNotLoaded.setAction(Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    intentNotLoaded.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
                    intentNotLoaded.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
                    broadcaster.sendBroadcast(intentNotLoaded);
                    return;
                }
                // A missing or empty filename ends here as ERROR_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

                return;
            }
            else if ( (Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "action.EXPAND").equals(action))
            {
                // EXPANDING is stored first, so isExpanding and the other helpers report it while
                // the expansion runs.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist aPlaylist = Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getCurrentPlaylist();
                if (null != aPlaylist)
                {
                    // The id is kept for the error broadcasts after the expansion.
                    String playlistId = aPlaylist.id;
                    Playlist newPlaylist = null;
                    // Each id must name a string-array resource. A missing extra gives 0, which
                    // getStringArray cannot resolve.
                    int filesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    boolean save = false;
                    String saveFilename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
                    // A missing filename is null, not "", so the save flag is still read.
                    // savePlaylist then rejects the null name with ERROR_SAVING.
                    if ( ! "".equals( saveFilename ) )
                    {
                      // this playlist will be saved on completion of expanding it.
                      save = intent.getBooleanExtra("com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
                    }
                    if ( cancelled )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, aPlaylist.id);
                        return;
                    }
                    else
                    {
                        Resources resources = getResources();
                        if ( null != resources )
                        {
                            expander = new Playlist.PlaylistExpander(aPlaylist.id, aPlaylist.name);
                            String[] fileNames = resources.getStringArray(filesResId);
                            String[] titlesArray = resources.getStringArray(titlesResId);
                            String[] descriptionsArray = resources.getStringArray(descriptionsResId);
                            String[] typesArray = resources.getStringArray(trackTypesResId);
                            expander.artist = aPlaylist.artist;
                            expander.album = aPlaylist.album;
                            expander.genre = aPlaylist.genre;
                            expander.sourceUri = aPlaylist.sourceUri;

                            newPlaylist = expander.addTracks(fileNames, titlesArray, descriptionsArray, typesArray).build();
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expansion is
                    // always reported as CANCELLED_EXPANDING.
                    if ( null != expander && expander.isCancelled() )
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    else if (null != newPlaylist)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded( newPlaylist );
                        Intent intentComplete = new Intent();

                        intentComplete.setAction( Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
                        intentComplete.addCategory(Intent.CATEGORY_DEFAULT);
                        // store the list in its static home
                        setCurrentPlaylist(newPlaylist);
                        intentComplete.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id );
                        broadcaster.sendBroadcast(intentComplete);
                        // The save runs after the EXPANDED broadcast. It moves the status on to
                        // SAVING and then SAVED or ERROR_SAVING, and sends its own broadcast.
                        if (save)
                        {
	                        savePlaylist(newPlaylist, saveFilename );
                        }
                        return;
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                else
                { // there was no playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

                return;
            }
            else if ((Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "action.SAVE").equals(action))
            {
                // With no current playlist, savePlaylist reports ERROR_SAVING.
                setStatus( PlaylistStatus.SAVING );
                savePlaylist( Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME") );
                return;
            }
            else if ((Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Handles a cancel request at once, before it is queued for the worker thread.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startid )
    {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // the worker is still busy with an earlier request.
        if ( (null != intent) && (Audioplayer_1577196425_08f4b9bd1c_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(intent.getAction()) )
        {
            // The flag is volatile so the worker thread sees it on its next check.
            cancelled = true;
            if ( null != fileLoader )
            {
                fileLoader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
            }
            if ( null != expander )
            {
                expander.cancel();
            }
            // Stopping the service also runs onDestroy, which cancels the loader and expander
            // again if they are still running or pending.
            stopSelf();
        }
        // The cancel intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand( intent, flags, startid );
    }

}
