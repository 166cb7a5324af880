/*
 * Runs playlist load, expand and save requests one at a time on a background worker, reporting
 * each outcome as a local broadcast and storing every status change in shared preferences. A LOAD
 * reads a playlist file, rejects it as stale when it is older than the requested age, and
 * publishes it as the shared current playlist. An EXPAND rebuilds that current playlist with
 * tracks drawn from string-array resources and can save the result, while a SAVE writes the
 * current playlist to a file. A CANCEL is caught in onStartCommand on the main thread, which flags
 * the service and marks the active loader and expander cancelled, so the worker reports a
 * cancelled status instead of a result. Static helpers let other components read the stored status
 * and the current playlist without a reference to the service.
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
 * IntentService hands queued intents to onHandleIntent one by one on a single worker thread, while
 * onStartCommand and onDestroy run on the main thread, which is why the fields touched by both are
 * volatile.
 */
public class Audioplayer_1577196876_872826f89e_PlaylistManager extends IntentService
{
  private LocalBroadcastManager broadcastManager;
  /**
   * Static so it outlives each service instance and is shared with the static accessors and later
   * requests; it is replaced only after a successful load or expansion, or through
   * setCurrentPlaylist.
   */
  private static Playlist currentPlaylist = null;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile Playlist.PlaylistExpander playlistExpander;
  /**
   * Holds the last value passed to setStatus; error broadcasts copy its name, so it must be set
   * before they are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL intent in onStartCommand, and checked by the worker after a load and
   * before an expansion.
   */
  private volatile boolean cancelled;

  public Audioplayer_1577196876_872826f89e_PlaylistManager()
  {
    super("Audioplayer_1577196876_872826f89e_PlaylistManager");
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A null intent is ignored, with no status change and no broadcast.
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
        // Without the extra, the maximum age defaults to 86,400,000 ms, which is 24 hours.
        long maxAge = intent.getLongExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        // A null or empty name fails before any loader is created; the error broadcast then
        // carries ERROR_LOADING and, for an empty name, the empty file name.
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          sendErrorBroadcast(fileName, null);
          return;
        }
        Playlist playlist = loadPlaylist(fileName, maxAge);
        // Checked after loading returns, so a CANCEL that arrived during the read discards the
        // result even when a playlist was built.
        if ((this.cancelled) || ((this.playlistLoader != null) && (this.playlistLoader.isCancelled())) || ((this.playlistExpander != null) && (this.playlistExpander.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          sendErrorBroadcast(fileName, null);
          return;
        }
        // The status stays FRESH on this path, as loadPlaylist set it, and the shared playlist is
        // replaced only here.
        if (playlist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory("android.intent.category.DEFAULT");
          currentPlaylist = playlist;
          loadedIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
          this.broadcastManager.sendBroadcast(loadedIntent);
          return;
        }
        // A null playlist here means the file was stale, missing or unreadable; the broadcast
        // passes on whichever status loadPlaylist set, such as STALE or NOT_FOUND.
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        notLoadedIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", this.status.name());
        notLoadedIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(notLoadedIntent);
        return;
      }
      if ("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion works on the shared current playlist; with none loaded it ends at once with
        // ERROR_EXPANDING and an error broadcast carrying neither a file name nor an id.
        Playlist source = currentPlaylist;
        if (source != null)
        {
          String playlistId = source.id;
          boolean saveAfterExpanding = false;
          int filesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
          // Saving needs both the flag and a file name that is not empty; a null name passes this
          // test, but savePlaylist then rejects it and reports ERROR_SAVING.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
          {
            saveAfterExpanding = true;
          }
          Playlist expanded;
          // A CANCEL received before this point stops the expansion before any resources are read.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, source.id);
            expanded = null;
            return;
          }
          else if (source != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // Stored in the field before the arrays are read, so onStartCommand and onDestroy
              // can cancel it while it builds.
              this.playlistExpander = new Playlist.PlaylistExpander(source.id, source.title);
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              Playlist.PlaylistExpander expander = this.playlistExpander;
              // The current index, position, repeat mode and shuffle setting are copied from the
              // source so playback state carries over to the expanded playlist.
              expander.currentIndex = source.currentIndex;
              expander.position = source.position;
              expander.repeatMode = source.repeatMode;
              expander.shuffle = source.shuffle;
              expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
          // Cancellation during building wins over the result: the expanded playlist is dropped
          // and the old current playlist stays in place.
          if ((this.playlistExpander != null) && (this.playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            sendErrorBroadcast(null, playlistId);
            return;
          }
          if (expanded != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist, before currentPlaylist is replaced.
            AudioService.onPlaylistExpanded(expanded);
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = expanded;
            expandedIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
            this.broadcastManager.sendBroadcast(expandedIntent);
            // The EXPANDED broadcast has already gone out, so a failed save only adds a separate
            // error broadcast and leaves the expanded playlist current.
            if (saveAfterExpanding)
            {
              savePlaylist(expanded, fileName);
              return;
            }
          }
          else
          {
            // Reached when resources were unavailable or the build produced no playlist.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            sendErrorBroadcast(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      if ("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.action.SAVE".equals(action))
      {
        // Saves whatever playlist is current; a null playlist or a missing file name ends in
        // ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME"));
        return;
      }
      // Cancellation itself is handled in onStartCommand.
      "com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  /**
   * Updates the field and the stored copy together, so the static readers in other components see
   * the same status as this instance.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    persistStatus("STATUS", newStatus);
  }

  /**
   * Returns a playlist only when the loader neither failed nor was cancelled and the file is fresh
   * enough; other outcomes return null after setting a status, except cancellation, which leaves
   * LOADING for onHandleIntent to replace.
   */
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    this.playlistLoader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    PlaylistStatus errorStatus;
    try
    {
      // The clock is read before loading, so the time spent reading the file does not count toward
      // the age.
      long now = System.currentTimeMillis();
      this.playlistLoader.load(this, fileName);
      if ((!this.playlistLoader.isCancelled()) && (!this.playlistLoader.hasFailed()))
      {
        // For example, a file stamped 30 minutes ago has an age of 1,800,000 ms and passes the
        // default 86,400,000 ms limit; a timestamp in the future gives a negative age and counts
        // as stale.
        long age = now - this.playlistLoader.timestamp;
        // A non-positive maximum age disables the staleness check.
        if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        // AudioService is told about the new playlist here, before onHandleIntent makes it current
        // and broadcasts it.
        playlist = this.playlistLoader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(playlist);
      }
      else if (!this.playlistLoader.isCancelled())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return playlist;
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so it must be caught first to report
      // NOT_FOUND rather than ERROR_LOADING.
      errorStatus = PlaylistStatus.NOT_FOUND;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      errorStatus = PlaylistStatus.ERROR_LOADING;
    }
    setStatus(errorStatus);
    return playlist;
  }

  /**
   * Invalid arguments and an IOException both end in ERROR_SAVING and an error broadcast carrying
   * the file name when one was given; success sends PLAYLIST_SAVED.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Stored in the field so onStartCommand can mark it cancelled; onDestroy leaves it alone
      // while the status is SAVING.
      this.playlistLoader = new Playlist.PlaylistLoader(playlist);
      try
      {
        this.playlistLoader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(fileName);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(fileName, null);
  }

  private void persistStatus(String key, PlaylistStatus playlistStatus)
  {
    // commit writes synchronously, so the status is stored before the next
    // step runs.
    SharedPreferences localSharedPreferences = getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager", Context.MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(key, playlistStatus.name());
        localEditor.commit();
      }
    }
  }

  /**
   * Reads the status field at send time, so callers set the failing status first; the file name
   * and playlist id are added only when non-null, letting receivers tell which request failed.
   */
  private void sendErrorBroadcast(String fileName, String playlistId)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null)
    {
      localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null)
    {
      localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(localIntent);
  }

  private void sendSavedBroadcast(String fileName)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(localIntent);
  }

  @Override
  public void onDestroy()
  {
    // A pending or running loader is marked cancelled unless the status is SAVING, so a loader
    // used for saving keeps its state when the service shuts down.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && ((this.playlistLoader.isPending()) || (this.playlistLoader.isRunning())))
    {
      this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((this.playlistExpander != null) && ((this.playlistExpander.isPending()) || (this.playlistExpander.isRunning())))
    {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so cancellation takes effect while the
    // worker is still busy with an earlier request; the CANCEL intent itself still reaches
    // onHandleIntent, which does nothing with it.
    if ((intent != null) && ("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.playlistLoader != null)
      {
        this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (this.playlistExpander != null)
      {
        this.playlistExpander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Returns UNKNOWN when no status has ever been stored; a stored string that is not a
   * PlaylistStatus name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus readStatus(ContextWrapper wrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences localSharedPreferences = wrapper.getSharedPreferences("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager", Context.MODE_PRIVATE);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
    {
      return PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * These checks read the stored value, so they work from any context without a reference to the
   * service instance.
   */
  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = readStatus(wrapper);
    return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper wrapper)
  {
    return readStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus currentStatus = readStatus(wrapper);
    return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A maximum age of 0 turns the staleness check off, so a playlist loaded with this intent is
   * accepted however old its file is.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent localIntent = new Intent("com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.action.LOAD", null, context, Audioplayer_1577196876_872826f89e_PlaylistManager.class);
    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", fileName);
    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Shared prefix of the action and broadcast names, ending in a dot; the extra keys use a
   * different prefix without the class part.
   */
  public static String getActionPrefix()
  {
    return "com.welrivex.preangluktungs.Audioplayer_1577196876_872826f89e.PlaylistManager.";
  }
}
