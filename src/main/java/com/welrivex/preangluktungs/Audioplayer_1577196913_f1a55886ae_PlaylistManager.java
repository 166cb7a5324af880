/*
 * Runs on a worker thread, one intent at a time, to load, expand and save a Playlist, and reports
 * each outcome through local broadcasts. onHandleIntent dispatches LOAD, EXPAND and SAVE. Loading
 * and saving go through a Playlist.PlaylistLoader held in mLoader; expansion goes through a
 * Playlist.PlaylistExpander held in mExpander. The static currentPlaylist is replaced by a
 * successful LOAD or EXPAND and is read by EXPAND and SAVE, so with no current playlist those end
 * in an error status. Each setStatus call also writes the status to SharedPreferences, where the
 * static getStatus helpers read it. A CANCEL intent is caught in onStartCommand on the main
 * thread, where it flags the running loader or expander and stops the service.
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

public class Audioplayer_1577196913_f1a55886ae_PlaylistManager extends IntentService
{
  /**
   * SharedPreferences file name. setStatus writes to it and getStatus reads from it, so the two
   * sides must use this same name.
   */
  private static final String prefnames_com_welrivex_preangluktungs_Audioplayer_1577196913_f1a55886ae_PlaylistManager = "com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager";
  /**
   * Key under which the status enum's name() string is stored.
   */
  private static final String prefnames_com_welrivex_preangluktungs_Audioplayer_1577196913_f1a55886ae_PlaylistManager_STATUS = "STATUS";
  /**
   * Static, so a playlist loaded by one service instance is still there for a later EXPAND or SAVE
   * in the same process after the IntentService has stopped.
   */
  private static Playlist currentPlaylist;
  /**
   * Set on the main thread by onStartCommand and read on the worker thread, hence volatile.
   * Nothing in this class clears it again, and only LOAD and EXPAND check it.
   */
  private volatile boolean misCancelled;
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because the worker thread assigns these while onStartCommand and onDestroy read and
   * cancel them on the main thread.
   */
  private volatile Playlist.PlaylistExpander mExpander;
  private volatile Playlist.PlaylistLoader mLoader;
  /**
   * In-memory copy of the status. broadcastError and the NOT_LOADED broadcast read this field, not
   * the stored preference.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1577196913_f1a55886ae_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super("Audioplayer_1577196913_f1a55886ae_PlaylistManager");
  }
  
  /**
   * Builds an explicit LOAD intent for this service. Its maximum age of 0 makes loadPlaylist
   * accept a playlist of any age, whereas a LOAD intent without that extra defaults to one day in
   * onHandleIntent.
   */
  static Intent createLoadIntent(final Context pContext, final String pPlaylistFilename)
  {
    Intent localIntent = new Intent("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.action.LOAD", null, pContext, Audioplayer_1577196913_f1a55886ae_PlaylistManager.class);
    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", pPlaylistFilename);
    localIntent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null if the loader was cancelled or failed, or if the file is stale, missing or
   * unreadable. Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING, a failure included. After
   * a cancel it is left as the caller set it.
   */
  private Playlist loadPlaylist(final String pPlaylistFilename, final long pMaxAgeMillisecs)
  {
    // Stored in the field before load() so that a CANCEL handled on the main thread can mark this
    // loader cancelled.
    mLoader = new Playlist.PlaylistLoader();
    Playlist result = null;
    try
    {
      // The clock is read before load(), so age is measured from when loading began.
      long now = System.currentTimeMillis();
      mLoader.load(this, pPlaylistFilename);
      if ((!mLoader.isCancelled()) && (!mLoader.hasFailed()))
      {
        // Example with the one-day limit of 86,400,000 ms: a file written 2 hours ago gives
        // 7,200,000 and is FRESH. One written 25 hours ago gives 90,000,000 and is STALE. A
        // timestamp ahead of the clock gives a negative difference and is STALE.
        long timestamp = mLoader.timestamp;
        // A non-positive maximum age accepts a playlist of any age
        if ((pMaxAgeMillisecs <= 0L) || (now - timestamp >= 0L) && (now - timestamp <= pMaxAgeMillisecs))
        {
          result = mLoader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService hears of the playlist before currentPlaylist is set and before
          // onHandleIntent sends PLAYLIST_LOADED.
          AudioService.onPlaylistLoaded(result);
        }
        else
        {
          setStatus(PlaylistStatus.STALE);
        }
      }
      else if (!mLoader.isCancelled())
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
      return result;
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so it must be caught first, or a
      // missing file would be reported as ERROR_LOADING.
      setStatus(PlaylistStatus.NOT_FOUND);
      return null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      return null;
    }
  }
  
  /**
   * Reads the stored status, so it reflects the last setStatus even after the service instance is
   * gone. It returns UNKNOWN when the key was never written.
   */
  static PlaylistStatus getStatus(final ContextWrapper pContext)
  {
    PlaylistStatus statusEnum = PlaylistStatus.UNKNOWN;
    // Mode 0 is Context.MODE_PRIVATE. The stored string always comes from name() in saveStatus,
    // which keeps valueOf from meeting an unknown constant.
    SharedPreferences pref = pContext.getSharedPreferences(prefnames_com_welrivex_preangluktungs_Audioplayer_1577196913_f1a55886ae_PlaylistManager, 0);
    if ((pref != null) && (pref.contains(prefnames_com_welrivex_preangluktungs_Audioplayer_1577196913_f1a55886ae_PlaylistManager_STATUS)))
    {
      String sValue = pref.getString(prefnames_com_welrivex_preangluktungs_Audioplayer_1577196913_f1a55886ae_PlaylistManager_STATUS, PlaylistStatus.UNKNOWN.name());
      statusEnum = PlaylistStatus.valueOf(sValue);
    }
    return statusEnum;
  }
  
  /**
   * Common prefix of this class's action and broadcast strings, such as action.LOAD or
   * broadcast.ERROR. The extras use a shorter prefix without the Audioplayer segment.
   */
  public static String getActionPrefix()
  {
    return "com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.";
  }
  
  /**
   * Lets other code seed the playlist that EXPAND and SAVE work on without going through a load.
   */
  static void setCurrentPlaylist(final Playlist pPlaylist)
  {
    currentPlaylist = pPlaylist;
  }
  
  private void savePlaylist(final Playlist pPlaylist, final String pFilename)
  {
    boolean bSaved = false;
    // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING. For example, a
    // SAVE intent with no FILENAME extra sends an error broadcast that carries no filename.
    if ((pPlaylist != null) && (pFilename != null) && (!"".equals(pFilename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces mLoader with one wrapping the playlist. onDestroy leaves it alone while the
      // status is SAVING.
      mLoader = new Playlist.PlaylistLoader(pPlaylist);
      try
      {
        mLoader.save(this, pFilename);
        // SAVED is set only when save() returns normally. An IOException leaves bSaved false and
        // falls through to the error branch.
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(pFilename);
        bSaved = true;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    if (!bSaved)
    {
      // setStatus must run before broadcastError, because the broadcast copies the status field
      // into its STATUS extra.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(pFilename, null);
    }
  }
  
  private void setStatus(final PlaylistStatus pStatus)
  {
    // The field is updated first, then the preference is committed, so other components see the
    // new status once this returns.
    status = pStatus;
    saveStatus(prefnames_com_welrivex_preangluktungs_Audioplayer_1577196913_f1a55886ae_PlaylistManager_STATUS, status);
  }
  
  private void broadcastPlaylistSaved(final String pFilename)
  {
    Intent intent = new Intent();
    intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", pFilename);
    // LocalBroadcastManager delivers only to receivers registered in this app's process.
    broadcastManager.sendBroadcast(intent);
  }
  
  private void saveStatus(final String pPrefKey, final PlaylistStatus pStatus)
  {
    SharedPreferences pref = getSharedPreferences(prefnames_com_welrivex_preangluktungs_Audioplayer_1577196913_f1a55886ae_PlaylistManager, 0);
    if (pref != null)
    {
      SharedPreferences.Editor prefEditor = pref.edit();
      if (prefEditor != null)
      {
        prefEditor.putString(pPrefKey, pStatus.name());
        // commit() writes synchronously on the calling thread, which is the worker thread for
        // every setStatus call here. Its boolean result is ignored.
        prefEditor.commit();
      }
    }
  }
  
  /**
   * Each caller sets an error or cancelled status just before calling. Filename and playlist id
   * are added only when non-null.
   */
  private void broadcastError(final String pFilename, final String pPlaylistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
    if (pFilename != null) {
      intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", pFilename);
    }
    if (pPlaylistId != null) {
      intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", pPlaylistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(final ContextWrapper pContext)
  {
    // These three helpers go by the stored status. If the process dies mid-load, LOADING stays
    // stored until another status is written, because onDestroy does not reset it.
    return getStatus(pContext) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(final ContextWrapper pContext)
  {
    PlaylistStatus status = getStatus(pContext);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(final ContextWrapper pContext)
  {
    PlaylistStatus status = getStatus(pContext);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Must be set before any broadcast is sent. onCreate runs before the first onHandleIntent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // Runs on the main thread while the worker may still be busy. A running load is marked
    // cancelled by setting its state directly; a save in progress is not interrupted.
    if ((status != PlaylistStatus.SAVING) && (mLoader != null) && ((mLoader.isPending()) || (mLoader.isRunning())))
    {
      mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((mExpander != null) && ((mExpander.isPending()) || (mExpander.isRunning()))) {
      mExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(final Intent pIntent)
  {
    if (pIntent != null)
    {
      // Called on the worker thread, one queued intent at a time, in arrival order.
      final String action = pIntent.getAction();
      if ("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        final String filename = pIntent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
        // The one-day default applies only when the extra is absent.
        long maxAgeMillisecs = pIntent.getLongExtra("com.welrivex.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // After the load, either the service-wide flag or the loader's own state counts as a
          // cancel.
          if ((!misCancelled) && ((mLoader == null) || (!mLoader.isCancelled())))
          {
            // Local copy of the volatile field, so the null check and the isCancelled check see
            // the same expander, which can only be left over from an earlier EXPAND in this
            // instance.
            final Playlist.PlaylistExpander expander = mExpander;
            if ((expander == null) || (!expander.isCancelled()))
            {
              if (playlist != null)
              {
                Intent intent = new Intent();
                intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.broadcast.PLAYLIST_LOADED");
                intent.addCategory("android.intent.category.DEFAULT");
                // Set before sending, so a receiver that calls getCurrentPlaylist gets the new
                // playlist.
                currentPlaylist = playlist;
                intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
                intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcastManager.sendBroadcast(intent);
              }
              else
              {
                Intent intent = new Intent();
                intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                intent.addCategory("android.intent.category.DEFAULT");
                // The status says why loading gave nothing: STALE, NOT_FOUND or ERROR_LOADING.
                intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.STATUS", status.name());
                intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME", filename);
                broadcastManager.sendBroadcast(intent);
              }
            }
            else
            {
              // An expander cancelled earlier in this instance also turns this load into
              // CANCELLED_LOADING.
              setStatus(PlaylistStatus.CANCELLED_LOADING);
              broadcastError(filename, null);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else
        {
          // A missing or empty FILENAME extra never reaches the loader.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          final String playlistId = playlist.id;
          // Each of the four ids must name a string array resource, because getStringArray is
          // called on it unchecked. The default 0 names no resource.
          final int filesResId = pIntent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResId = pIntent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResId = pIntent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId = pIntent.getIntExtra("com.welrivex.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String filename = pIntent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
          // A null filename passes this check, because "".equals(null) is false, and savePlaylist
          // then reports ERROR_SAVING.
          final boolean bPlaylistSavedAfterExpanding = ((!"".equals(filename)) && (pIntent.getBooleanExtra("com.welrivex.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
          Playlist expandedPlaylist;
          // A CANCEL that arrived before expansion started stops it here. The return skips
          // everything below.
          if (misCancelled)
          {
            expandedPlaylist = null;
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null)
          {
            final Resources res = getResources();
            if (res != null)
            {
              // The expander takes the current playlist's id and title, then copies its
              // description, category, author and artwork.
              mExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              String[] files = res.getStringArray(filesResId);
              String[] titles = res.getStringArray(titlesResId);
              final String[] descriptions = res.getStringArray(descriptionsResId);
              String[] trackTypes = res.getStringArray(trackTypesResId);
              mExpander.description = playlist.description;
              mExpander.category = playlist.category;
              mExpander.author = playlist.author;
              mExpander.artwork = playlist.artwork;
              expandedPlaylist = mExpander.addTracks(files, titles, descriptions, trackTypes).build();
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // Checked after build(), so a CANCEL that arrives during expansion wins even when
          // build() returned a playlist.
          if ((mExpander != null) && (mExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // Passes the expanded playlist; currentPlaylist is replaced just below.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            Intent intent = new Intent();
            intent.setAction("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory("android.intent.category.DEFAULT");
            // Replaced after AudioService is told and before the broadcast is sent.
            currentPlaylist = expandedPlaylist;
            intent.putExtra("com.welrivex.preangluktungs.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            broadcastManager.sendBroadcast(intent);
            // The save comes after the EXPANDED broadcast, so the status moves on to SAVING and
            // then SAVED or ERROR_SAVING.
            if (bPlaylistSavedAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // No current playlist: nothing was loaded and setCurrentPlaylist was never called.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist sets SAVING again when its arguments are valid, or sets ERROR_SAVING when
        // they are not.
        setStatus(PlaylistStatus.SAVING);
        String filename = pIntent.getStringExtra("com.welrivex.preangluktungs.PlaylistManager.extra.FILENAME");
        savePlaylist(currentPlaylist, filename);
      }
      else if ("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.action.CANCEL".equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(final Intent pIntent, final int pFlags, final int pStartId)
  {
    // onStartCommand runs on the main thread before the intent is queued. A CANCEL therefore
    // reaches running work at once instead of waiting behind it in the queue.
    if ((pIntent != null) && ("com.welrivex.preangluktungs.Audioplayer_1577196913_f1a55886ae.PlaylistManager.action.CANCEL".equals(pIntent.getAction())))
    {
      misCancelled = true;
      if (mLoader != null) {
        mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (mExpander != null) {
        mExpander.cancel();
      }
      // stopSelf asks for the service to stop. onDestroy then repeats the cancel checks on mLoader
      // and mExpander.
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued, and onHandleIntent does nothing with it.
    return super.onStartCommand(pIntent, pFlags, pStartId);
  }
}
