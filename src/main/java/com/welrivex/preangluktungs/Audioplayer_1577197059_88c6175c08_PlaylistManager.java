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
 * IntentService that loads, expands and saves the audio playlist on one worker thread, one request
 * at a time. Progress is kept in a field, mirrored to shared preferences, and announced through
 * local broadcasts.
 */
public class Audioplayer_1577197059_88c6175c08_PlaylistManager
  extends IntentService
{
  /**
   * Static, so the playlist outlives each short-lived service instance and is readable through the
   * static accessors.
   */
  private static Playlist currentPlaylist = null; // Audio playlist
  
  private volatile Playlist.PlaylistLoader store = null; // Loads and saves the locally stored playlist
  private volatile Playlist.PlaylistExpander expander = null; // Expands the playlist with the track arrays
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // Current status (also persisted in shared preferences)
  /**
   * Written by onStartCommand on the main thread and read by the worker thread, which is why it
   * and the loader fields are volatile.
   */
  private volatile boolean cancelled = false; // Set when a CANCEL request arrives
  private LocalBroadcastManager broadcastManager; // Used to broadcast lifecycle/state events to registered listeners
  
  public Audioplayer_1577197059_88c6175c08_PlaylistManager()
  {
    // Call the superclass's constructor
    super("Audioplayer_1577197059_88c6175c08_PlaylistManager");
  }
  
  /**
   * This method can be used to instantiate an intent that invokes
   * the LOAD action.  It also demonstrates how to encapsulate
   * an action's required extras to ensure the values are
   * provided.
   * 
   * @param context The context of the calling process
   * @param filename File from which to load the playlist
   * @return An intent that will invoke LOAD
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.action.LOAD",
        null, context, Audioplayer_1577197059_88c6175c08_PlaylistManager.class);
    intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
    // A maximum age of 0 turns off the age check in loadPlaylist, so this intent accepts stored
    // data of any age. Leaving the extra out gives the one-day default instead.
    intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Loads the Playlist from local storage.
   * 
   * @param filename The input file name
   * @param maxAgeMillis Maximum age (in milliseconds) of the stored data
   * @return the loaded and hydrated Playlist
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null; // Our target Playlist object
    
    // Instantiate PlaylistLoader
    store = new Playlist.PlaylistLoader();

    try
    {
      // Taken before load() so the time spent reading the file does not count toward the data's
      // age.
      long now = System.currentTimeMillis();
      store.load(this, filename);
      // A cancelled load returns null without setting a status, so the status stays LOADING; a
      // failed one is ERROR_LOADING.
      if (!store.isCancelled() && !store.hasFailed())
      {
        // Reject the stored data if it is older than the
        // allowed maximum age
        long fileAge = now - store.timestamp;
        // A timestamp in the future (negative age) also counts as stale. Example: with the
        // one-day default of 86,400,000 ms, data saved 90,000,000 ms ago is STALE.
        if ((maxAgeMillis > 0) && ((fileAge < 0) || (fileAge > maxAgeMillis)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        
        // Create a Playlist instance from the loaded data
        playlist = store.getPlaylist(this);
        
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
      }
      else if (!store.isCancelled())
        setStatus(PlaylistStatus.ERROR_LOADING);
    }
    catch (FileNotFoundException fnfe)
    {
      // A missing playlist file is reported as NOT_FOUND
      setStatus(PlaylistStatus.NOT_FOUND);
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    
    return playlist;
  }
  
  /**
   * Gets the current status of this service and the operation it
   * is performing (in progress, cancelled, etc).
   * 
   * @param wrapper Context wrapper (i.e., activity or service)
   * @return Current status
   * 
   * @see com.welrivex.preangluktungs.PlaylistStatus
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    // A value other than UNKNOWN is only available after setStatus has run at least once in this
    // app's preferences.
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = wrapper.getSharedPreferences(
        "com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager", MODE_PRIVATE);
    if ((prefs != null) && prefs.contains("STATUS"))
      status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return status;
  }
  
  /**
   * Gets the action prefix for <code>PlaylistManager</code> intents.
   * The prefix (string) is used to create broadcast actions to which
   * a BroadcastReceiver can listen.
   * 
   * @return The action prefix
   */
  public static String getActionPrefix()
  {
    // Every broadcast action sent here starts with this prefix followed by "broadcast.", so the
    // two must stay in step.
    return "com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.";
  }
  
  /**
   * Sets the local audio playlist.
   * 
   * @param playlist Playlist to be cached locally
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Saves the audio playlist to local storage.
   * 
   * @param playlist The audio playlist
   * @param filename Where the playlist will be saved
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist, or a null or empty filename, is reported as ERROR_SAVING without touching
    // storage.
    if ((playlist == null) || (filename == null) ||
        "".equals(filename))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    
    // SAVING must be set before the save starts, because onDestroy reads it to decide whether to
    // let the store finish.
    setStatus(PlaylistStatus.SAVING);
    
    store = new Playlist.PlaylistLoader(playlist);
    
    try
    {
      store.save(this, filename);
      
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(filename);
      return;
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Set the current state of the playlist manager.
   * 
   * @param status Current state
   */
  private void setStatus(PlaylistStatus status)
  {
    // The field feeds broadcastError, and the preference feeds the static status queries. Both are
    // always updated together.
    this.status = status;
    putStatus("STATUS", status);
  }
  
  /**
   * Broadcasts a playlist saved event.
   * 
   * @param filename Where the playlist will be saved
   */
  private void broadcastSaved(String filename)
  {
    final Intent intent = new Intent();
    intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Puts a state value in the service's shared preferences.
   * 
   * @param key The preference key
   * @param value The state to be saved
   */
  private void putStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs = this.getSharedPreferences(
        "com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager", MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        // commit() writes synchronously on the worker thread, so the new status is stored before
        // any broadcast that follows.
        editor.commit();
      }
    }
  }
  
  /**
   * Broadcast an error indicating that the 'operation' could not
   * be completed.
   * 
   * @param filename Playlist file
   * @param playlistId Playlist ID
   */
  private void broadcastError(String filename, String playlistId)
  {
    final Intent intent = new Intent();
    intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries the current status field, so callers set the status before broadcasting the error.
    intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
    if (filename != null)
      intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    broadcastManager.sendBroadcast(intent);
  }
  
  /**
   * Gets the local audio playlist.
   * 
   * @return The current audio playlist
   */
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  /**
   * Convenience method for determining if the Playlist is being
   * expanded.
   * 
   * @param wrapper Context to access persisted data
   * @return True/false expanding in progress?
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus status = getStatus(wrapper);
    return (status == PlaylistStatus.EXPANDING);
  }
  
  /**
   * Convenience method for determining if the Playlist is being
   * loaded or expanded.
   * 
   * @param wrapper Context to access persisted data
   * @return True/false loading or expanding in progress?
   */
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus status = getStatus(wrapper);
    return ((status == PlaylistStatus.LOADING) ||
             (status == PlaylistStatus.EXPANDING));
  }
  
  /**
   * Convenience method for determining if the Playlist is being
   * saved or expanded.
   * 
   * @param wrapper Context to access persisted data
   * @return True/false saving or expanding in progress?
   */
  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus status = getStatus(wrapper);
    return ((status == PlaylistStatus.SAVING) ||
             (status == PlaylistStatus.EXPANDING));
  }
  
  /**
   * Receivers are notified through LocalBroadcastManager, so these broadcasts stay inside the app
   * process.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this); // instantiate
  }
  
  @Override
  public void onDestroy()
  {
    // If the Playlist is still being saved to local storage, give
    // that operation a chance to complete; otherwise, cancel it
    if (status != PlaylistStatus.SAVING)
      if ((store != null) && (store.isPending() || store.isRunning()))
        store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    
    // Cancel a running expand
    if ((expander != null) && (expander.isPending() || expander.isRunning()))
      expander.cancel();
    
    super.onDestroy();
  }
  
  /**
   * Runs on the worker thread. CANCEL arrives here too, but only after the requests queued ahead
   * of it.
   */
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    
    Playlist playlist = null; // Audio Playlist
    String action = intent.getAction();
    
    if ("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.action.LOAD".equals(action))
    {
      // Set before the filename is checked, so any early exit replaces it.
      setStatus(PlaylistStatus.LOADING);
      final String filename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
      // The default of 1000 * 60 * 60 * 24 = 86,400,000 ms (one day) applies only when the extra
      // is absent.
      final long maxAgeMillis = intent.getLongExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS",
          (1000 * 60 * 60 * 24));
      
      // Check to be sure values are supplied for each of the 'required'
      // intent extras, notably filename
      if ((filename == null) || "".equals(filename))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }

      // Load the Playlist from the file system
      playlist = loadPlaylist(filename, maxAgeMillis);
      
      // If the Playlist parent process has been cancelled or destroyed,
      // skip event notification
      if (cancelled || ((store != null) && store.isCancelled()) ||
                        (expander != null) && expander.isCancelled())
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      
      // The status sent here tells receivers why loading failed: STALE, NOT_FOUND or ERROR_LOADING,
      // the last also after a failed load.
      if (playlist == null)
      {
        final Intent i = new Intent();
        i.setAction("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
        i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(i);
        return;
      }
      
      // Broadcast to any supporting receivers that the Playlist is
      // in local storage, passing along its identifier
      final Intent i = new Intent();
      i.setAction("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.broadcast.PLAYLIST_LOADED");
      i.addCategory(Intent.CATEGORY_DEFAULT);
      // Set before broadcasting, so receivers that call getCurrentPlaylist see the new playlist.
      currentPlaylist = playlist;
      
      i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
      i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcastManager.sendBroadcast(i);
    }
    else if ("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // EXPAND works on whatever LOAD or setCurrentPlaylist left in place. With none, it fails
      // immediately.
      final Playlist sourcePlaylist = currentPlaylist;
      if (sourcePlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      // Retrieve playlistId and the resource IDs of the
      // file/title/desc/type arrays
      final String playlistId = sourcePlaylist.id;
      // All four resource ID extras are required. An absent one reads as 0, which is not a valid
      // resource ID, and getStringArray throws Resources.NotFoundException.
      final int filesArrayResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
      final int titlesArrayResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
      final int descriptionsArrayResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      final int trackTypesArrayResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      final String filename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
      // An empty filename disables saving. A null filename with the flag set still attempts a
      // save, which savePlaylist then reports as ERROR_SAVING.
      final boolean save = !"".equals(filename)
          && intent.getBooleanExtra("com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
      
      // Expand the playlist with the file, title, description
      // and track type arrays
      if (cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      else
      {
        // Get resources used to extract data to be
        // added to playlists
        Resources resources = getResources();

        if (resources != null)
        {
          expander = new Playlist.PlaylistExpander(playlistId, sourcePlaylist.name);
          String[] files = resources.getStringArray(filesArrayResId);
          String[] titles = resources.getStringArray(titlesArrayResId);
          String[] descriptions = resources.getStringArray(descriptionsArrayResId);
          String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
          
          // The expander is seeded with the source playlist's existing track data before the
          // resource arrays are added.
          expander.trackFiles = sourcePlaylist.trackFiles;
          expander.trackDescriptions = sourcePlaylist.trackDescriptions;
          expander.trackTitles = sourcePlaylist.trackTitles;
          expander.trackTypes = sourcePlaylist.trackTypes;
          
          playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
        }
        else
          playlist = null;
      }
      
      // Checked after expanding, because a CANCEL on the main thread can cancel the expander while
      // it runs.
      if ((expander != null) && expander.isCancelled())
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      
      // Hand the playlist to the audio service
      if (playlist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(playlist);
      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }
      
      // Broadcast to any supporting receivers that the Playlist has
      // been expanded, passing along its identifier
      final Intent i = new Intent();
      i.setAction("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      i.addCategory(Intent.CATEGORY_DEFAULT);
      // The expanded playlist replaces the current one before the broadcast, and it is also the
      // one saved below.
      currentPlaylist = playlist;
      
      i.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      broadcastManager.sendBroadcast(i);
      
      if (save)
        savePlaylist(playlist, filename);
    }
    else if ("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      final String filename = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
      // Saves whatever playlist is current. If there is none, this ends in ERROR_SAVING.
      savePlaylist(currentPlaylist, filename);
    }
    else if ("com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.action.CANCEL".equals(action))
    {
      // Handled in onStartCommand
    }
  }
  
  /**
   * Runs on the main thread as soon as the request is delivered, so CANCEL can stop work already
   * running on the worker thread.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null)
        && "com.welrivex.preangluktungs.Audioplayer_1577197059_88c6175c08.PlaylistManager.action.CANCEL".equals(intent.getAction()))
    {
      // Stop any running load, save or expand
      cancelled = true;
      
      if (store != null)
        store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (expander != null)
        expander.cancel();
      
      // Shut down
      stopSelf();
    }
    
    // The CANCEL intent is still queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }
}
