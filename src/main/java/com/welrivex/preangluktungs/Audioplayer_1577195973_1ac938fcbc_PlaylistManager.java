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
 * Loads, expands and saves playlists in the background.
 */
public class Audioplayer_1577195973_1ac938fcbc_PlaylistManager extends IntentService
{
	/**
	 * ACTION_CANCEL never waits in the queue: onStartCommand acts on it at once, and
	 * onHandleIntent ignores it.
	 */
	static final String ACTION_LOAD = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.action.EXPAND";
	static final String ACTION_CANCEL = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.action.CANCEL";
	static final String ACTION_SAVE = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.action.SAVE";
	
	/**
	 * The extra keys use a shorter prefix than the action strings, so getActionPrefix() does not
	 * match them.
	 */
	static final String EXTRA_FILENAME = "com.sampledev.preangluktungs.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.preangluktungs.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_FILES_RES_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.preangluktungs.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.preangluktungs.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Carries PlaylistStatus.name(), so receivers can map it back with PlaylistStatus.valueOf().
	 */
	static final String EXTRA_STATUS = "com.sampledev.preangluktungs.PlaylistManager.extra.STATUS";

	/**
	 * Sent only through LocalBroadcastManager, so receivers must be registered in this process.
	 */
	static final String ACTION_PLAYLIST_LOADED = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String ACTION_PLAYLIST_NOT_LOADED = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String ACTION_PLAYLIST_EXPANDED = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String ACTION_PLAYLIST_SAVED = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String ACTION_ERROR = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Static so the playlist outlives each service instance. Other classes read it through
	 * getCurrentPlaylist().
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcastManager;
	private static final String PREFS_NAME = "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
		
	
	
	public Audioplayer_1577195973_1ac938fcbc_PlaylistManager() 
	{
		super("Audioplayer_1577195973_1ac938fcbc_PlaylistManager");
	}

	/**
	 * Builds an explicit intent aimed at this service, so no other component can receive the load
	 * request.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(Audioplayer_1577195973_1ac938fcbc_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1577195973_1ac938fcbc_PlaylistManager.class);
		intent.putExtra(Audioplayer_1577195973_1ac938fcbc_PlaylistManager.EXTRA_FILENAME, filename);
		
		//A maximum age of 0 disables the age check and forces a reload:
		intent.putExtra(Audioplayer_1577195973_1ac938fcbc_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		//Get an instance of the broadcast manager:
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is left alone while SAVING, because savePlaylist reuses the same field and
	 * cancelling it could abandon a write in progress.
	 */
	@Override
	public void onDestroy()
	{
		//Cancel the loading or expanding if it is not already finished 
		//and the playlist is not being saved:
		if ((this.status != PlaylistStatus.SAVING) &&
			(this.loader != null))
		{
			if ((this.loader.isPending()) || (this.loader.isRunning()))
				this.loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
		}
		
		if (this.expander != null)
		{
			if ((this.expander.isPending()) || (this.expander.isRunning()))
				this.expander.cancel();
		}
		
		super.onDestroy();
	}
	
	/**
	 * This runs on the main thread, so a cancel takes effect even while onHandleIntent is busy
	 * with an earlier request.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//Handle cancel requests as soon as they arrive, before they are queued:
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action))
			{
				//Set the cancel flag to let the entire process halt.
				//Send a cancel request to the loader, if there is one:
				this.cancelled = true;
				if (this.loader != null)
					this.loader.cancelMode = Playlist.PlaylistLoader.CancelMode.CANCELLED;
				
				//And to the expander:
				if (this.expander != null)
					this.expander.cancel();
				
				//Stop the service now:
				stopSelf();
			}
		}

		// Cancel intents are still queued here; onHandleIntent treats them as a no-op.
		return super.onStartCommand(intent,flags,startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		// gets called when an Intent is received:
		if (intent != null)
		{
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action))
			{
				// The status is stored before any work starts, so readStatus() callers see LOADING
				// for the whole load.
				setStatus(PlaylistStatus.LOADING);
				
				//Get the filename from the extra:
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				//Get the extra giving the maximum age of the playlist (default one day):
				long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if ((filename != null) && (!"".equals(filename)))
				{
					Playlist playlist = loadPlaylist(filename, maxAgeInMillisecs);

					//If any cancel request has been made, the playlist
					//should not be used:
					if ((this.cancelled) || 
						((this.loader != null) && (this.loader.isCancelled())) ||
						((this.expander != null) && (this.expander.isCancelled())))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						//Notify that it's loaded
						notifyPlaylistLoaded(filename, playlist);
					}
					else
					{
						//Notify that it is not loaded:
						Intent i = new Intent();
						i.setAction(ACTION_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, this.status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						this.broadcastManager.sendBroadcast(i);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// A local snapshot, so a concurrent setCurrentPlaylist() cannot swap the playlist
				// during expansion.
				final Playlist originalPlaylist = currentPlaylist;
				
				if (originalPlaylist != null)
				{
					//Get the Playlist id from the current (unexpanded) playlist:
					final String plid = originalPlaylist.id;
					
					//Get the spec from the intent:
					final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns off saving. A null filename is left to savePlaylist,
					// which reports ERROR_SAVING.
					final boolean saveAfter = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist expandedPlaylist = null;

					//Check to see if a cancel has been requested 
					//already before even starting the expansion:
					if (this.cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					}
					else
					{
						//Retrieve the resources for the current task:
						Resources r = getResources();
						
						if (r != null)
						{
							//Create a 'PlaylistExpander':
							this.expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
							
							//Get the contents of the resources, as arrays of Strings:
							String[] files = r.getStringArray(filesId);
							String[] titles = r.getStringArray(titlesId);
							String[] descriptions = r.getStringArray(descriptionsId);
							String[] trackTypes = r.getStringArray(trackTypesId);
	
							//Set the options for expanding the playlist:
							this.expander.creator = originalPlaylist.creator;
							this.expander.info = originalPlaylist.info;
							this.expander.annotation = originalPlaylist.annotation;
							this.expander.image = originalPlaylist.image;
							
							//Generate a new playlist from the original playlist 
							//by adding the specified items:
							expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}

					//Check for a cancel request one final time just
					//before updating the current ID of the 
					//playlist to the new one:
					if ((this.expander != null) && (this.expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plid);
					}
					else if (expandedPlaylist != null)
					{
						//Indicate that it's expanded:
						setStatus(PlaylistStatus.EXPANDED);

						//Remember the original (unexpanded) playlist:
						AudioService.setUnexpandedPlaylist(originalPlaylist);
						
						//Notify that it's expanded:
						broadcastPlaylistExpanded(expandedPlaylist);
						
						//Save the expanded playlist:
						if (saveAfter)
							savePlaylist(expandedPlaylist, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plid);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				//Cancelling is done in onStartCommand().
			}
		}
	}
	
	/**
	 * These checks read the persisted status, so they work without a service instance and still
	 * answer after the service is destroyed.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		final PlaylistStatus status = readStatus(cw);
		
		return (status == PlaylistStatus.LOADING) || 
			   (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper cw)
	{
		final PlaylistStatus status = readStatus(cw);
		
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * valueOf throws on an unknown name. Renaming a PlaylistStatus constant breaks reading values
	 * stored earlier.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		if ((prefs != null) && (prefs.contains(PREF_STATUS)))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		final PlaylistStatus status = readStatus(cw);
		
		return (status == PlaylistStatus.SAVING) || 
			   (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns null when the load is cancelled, empty, stale, missing or fails. Cancelled loads leave
	 * the status unchanged; an empty one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs)
	{
		Playlist playlist = null;
		
		//Load a playlist from a file:
		this.loader = new Playlist.PlaylistLoader();
		try
		{
			//Read in the playlist file from the filename:
			final long now = System.currentTimeMillis();
			
			this.loader.load(this, filename);
			
			//Only use the playlist if loading was not cancelled
			//and if it is not completely empty:
			if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
			{
				//Is the data too old?
				long ageInMillisecs = now - this.loader.timestamp;
				
				// A max age of 0 or less turns the check off. A timestamp in the future counts
				// as stale. Example: max age 86400000 and a timestamp 25 h old gives an age of
				// 90000000, so the result is STALE.
				if ((maxAgeInMillisecs > 0) &&
					((ageInMillisecs < 0) || (ageInMillisecs > maxAgeInMillisecs)))
				{
					setStatus(PlaylistStatus.STALE);
				}
				else
				{
					playlist = this.loader.getPlaylist(this);	
					setStatus(PlaylistStatus.FRESH);
					
					//Save the playlist as the last playlist loaded:
					AudioService.setLastPlaylist(playlist);
				}
			}
			else if (!this.loader.isCancelled())
				setStatus(PlaylistStatus.ERROR_LOADING);
		}
		catch (FileNotFoundException fnfe)
		{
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
	 * Every path ends in either SAVED with a saved broadcast, or ERROR_SAVING with an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean success = false;
		
		if ((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			
			//Save a playlist to a file:
			this.loader = new Playlist.PlaylistLoader(playlist);
			try
			{
				//Write the playlist to a file using the filename given:
				this.loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				success = true;
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		if (!success)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Keeps the in-memory and persisted status in step. Other components only see the persisted
	 * copy.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit() writes synchronously, so readStatus() sees the new value as soon as
				// this returns.
				editor.commit();
			}
		}
	}
	
	private void notifyPlaylistLoaded(String filename, Playlist playlist)
	{
		if ((filename != null) && (!"".equals(filename)))
		{
			if (playlist != null)
			{
				Intent i = new Intent();
				i.setAction(ACTION_PLAYLIST_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// Set before the broadcast so receivers calling getCurrentPlaylist() get the new
				// playlist.
				currentPlaylist = playlist;
				i.putExtra(EXTRA_FILENAME, filename);
				i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				this.broadcastManager.sendBroadcast(i);
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent i = new Intent();
		i.setAction(ACTION_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(i);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if (playlist != null)
		{
			//Notify that the playlist has been expanded:
			Intent i = new Intent();
			i.setAction(ACTION_PLAYLIST_EXPANDED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			this.broadcastManager.sendBroadcast(i);
		}
	}
	
	/**
	 * The status name tells receivers which failure occurred. The filename and id are added only
	 * when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent i = new Intent();
		i.setAction(ACTION_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		this.broadcastManager.sendBroadcast(i);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Matches the ACTION_ constants, both requests and broadcasts, but not the EXTRA_ keys.
	 */
	public static String getActionPrefix()
	{
		return "com.sampledev.preangluktungs.Audioplayer_1577195973_1ac938fcbc.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
}
