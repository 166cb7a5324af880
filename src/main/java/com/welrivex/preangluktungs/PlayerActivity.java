package com.welrivex.preangluktungs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen that every Audioplayer_&lt;id&gt; is: its playlist's tracks in a grid under a
 * header, and a now-playing bar. A tapped track is fetched into the audio cache and played; a long
 * press shows its track info. Each subclass joins it to its own PlaylistManager and track helpers.
 */
abstract class PlayerActivity extends Activity {
    static final int COLUMNS = 2;
    /** The app's one audio cache file, where AudioCacheService keeps what it has downloaded. */
    static final String AUDIO_CACHE_FILE = "audio.cache";

    /** The manager's action and broadcast names start with this; its extras with {@link #extra}. */
    private String prefix;
    private final List<AudioItem> items = new ArrayList<>();
    private String header = "";
    private RecyclerView trackList;
    SlidingPanel nowPlaying;
    TextView nowPlayingTitle;
    TrackDataLoader trackLoader;
    /** The running track info lookup, and the title and text that dialog 2 shows. */
    Thread trackInfoLookup;
    private String trackInfoTitle, trackInfoText;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.endsWith("PLAYLIST_NOT_LOADED")) {
                // Nothing is saved yet: expand the base playlist from the shipped arrays and save it,
                // so the next start loads it from the file.
                final Playlist base = new Playlist();
                base.id = getString(R.string.playlist_id);
                base.title = base.name = getString(R.string.playlist_title);
                setCurrentPlaylist(base);
                startService(new Intent(prefix + "action.EXPAND", null, PlayerActivity.this, getManagerClass())
                        .putExtra(extra("FILENAME"), getPlaylistFile())
                        .putExtra(extra("FILES_RES_ID"), R.array.playlist_files)
                        .putExtra(extra("TITLES_RES_ID"), R.array.playlist_titles)
                        .putExtra(extra("DESCRIPTIONS_RES_ID"), R.array.playlist_descriptions)
                        .putExtra(extra("TRACK_TYPES_RES_ID"), R.array.playlist_track_types)
                        .putExtra(extra("SAVE_AFTER_EXPANDING"), true));
            } else if (action.endsWith("PLAYLIST_LOADED") || action.endsWith("PLAYLIST_EXPANDED")) {
                showPlaylist(getCurrentPlaylist());
            } else if (action.endsWith("ERROR")) {
                Toast.makeText(PlayerActivity.this, R.string.playlist_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    /** The now-playing bar follows the playback state: it shows the playing title and hides on stop. */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (AudioService.PlaybackState.Stopped.name().equals(intent.getStringExtra(AudioService.EXTRA_STATE))) {
                nowPlaying.hide();
            } else {
                nowPlayingTitle.setText(intent.getStringExtra(AudioService.EXTRA_TITLE));
                nowPlaying.setVisibility(View.VISIBLE);
            }
        }
    };

    /** Once bound, the audio cache works on the app's cache file: it loads it, and saves downloads to it. */
    private final ServiceConnection audioCacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            ((ServiceBinder<AudioCacheService>) binder).getService().setCurrentFilename(AUDIO_CACHE_FILE);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
        }
    };

    /** This screen's PlaylistManager service. */
    abstract Class<?> getManagerClass();

    /** The action prefix that the PlaylistManager publishes. */
    abstract String getManagerPrefix();

    abstract Intent createLoadIntent(String filename);

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    /** Each screen keeps its playlist in a file of its own. */
    String getPlaylistFile() {
        return getClass().getSimpleName() + ".playlist";
    }

    /**
     * The extras drop the screen's name from the action prefix:
     * "&lt;d&gt;.preangluktungs.&lt;screen&gt;.PlaylistManager." gives "&lt;d&gt;.preangluktungs.PlaylistManager.extra.".
     */
    String extra(final String name) {
        return prefix.replace(getClass().getSimpleName() + ".", "") + "extra." + name;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        prefix = getManagerPrefix();
        trackLoader = new TrackDataLoader(this);
        nowPlaying = (SlidingPanel) findViewById(R.id.now_playing);
        nowPlayingTitle = (TextView) findViewById(R.id.now_playing_title);
        trackList = (RecyclerView) findViewById(R.id.track_list);
        final ColumnGridLayoutManager layout = new ColumnGridLayoutManager(this, COLUMNS);
        // The header spans the whole row.
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return position == 0 ? layout.getSpanCount() : 1;
            }
        });
        trackList.setLayoutManager(layout);
        // The decoration gives its head spacing to position 1 alone; in the grid the first row holds
        // positions 1 to the span count, so each of them gets it and the row stands level.
        trackList.addItemDecoration(new SelectiveDividerItemDecoration(this, null, LinearLayoutManager.VERTICAL) {
            @Override
            public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int position = parent.getChildLayoutPosition(view);
                if (position > 1 && position <= layout.getSpanCount()) {
                    outRect.top += getResources().getDimensionPixelOffset(R.dimen.material_padding);
                }
            }
        });
        trackList.setAdapter(new TrackAdapter());

        final IntentFilter filter = new IntentFilter();
        for (final String name : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + name);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, new IntentFilter(AudioService.ACTION_PLAYBACK_STATE));
        bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        startService(createLoadIntent(getPlaylistFile()));
    }

    @Override
    protected void onDestroy() {
        unbindService(audioCacheConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
        super.onDestroy();
    }

    /** Shows the playlist's tracks, and hands it to playback so skip and rewind move within it. */
    void showPlaylist(final Playlist playlist) {
        if (playlist == null) {
            return;
        }
        AudioService.setLastPlaylist(playlist);
        header = playlist.title != null ? playlist.title : playlist.name;
        items.clear();
        items.addAll(playlist.tracks);
        trackList.getAdapter().notifyDataSetChanged();
    }

    /** A screen with track helpers gives its load listener for the item; others play the item's own URI. */
    TrackDataLoader.Result createLoadListener(final AudioItem item) {
        return null;
    }

    /** The message that the load listener kept from a failed load. */
    String getStatusMessage() {
        return null;
    }

    /** The listener of a track info lookup, or null where the screen shows no track info. */
    TrackInfoListener createTrackInfoListener(final AudioItem item) {
        return null;
    }

    /** Shows the track info of an item whose file is not cached yet. */
    Runnable createTrackInfoFallback(final AudioItem item) {
        return null;
    }

    /** Reports a failed lookup. */
    Runnable createTrackInfoError() {
        return null;
    }

    /**
     * A tap on a track: it is fetched into the audio cache and played from there. The listener
     * keeps the message of a failed fetch, which is then shown instead.
     */
    void onTrackSelected(final AudioItem item) {
        final TrackDataLoader.Result listener = createLoadListener(item);
        if (listener == null) {
            play(item, Uri.parse(item.uri));
            return;
        }
        trackLoader.load(item, new TrackDataLoader.Result() {
            @Override
            public void loaded(final String path) {
                listener.loaded(path);
            }

            @Override
            public void failed(final String message, final int status) {
                listener.failed(message, status);
                Toast.makeText(PlayerActivity.this, getStatusMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Plays the loaded track from its cached file. */
    void playTrackData(final AudioItem item, final TrackData data) {
        play(item, Uri.fromFile(new File(data.path)));
    }

    /**
     * A long press on a track: dialog 3 shows while the tags of its cached file are looked up,
     * then the listener fills dialog 2. A track with no cached file shows dialog 2 at once.
     */
    void onTrackInfoRequested(final AudioItem item) {
        final TrackInfoListener listener = createTrackInfoListener(item);
        if (listener == null) {
            return;
        }
        if (item.path == null) {
            runOnUiThread(createTrackInfoFallback(item));
            return;
        }
        showDialog(3);
        trackInfoLookup = new Thread() {
            @Override
            public void run() {
                try {
                    final TrackInfo info = new TrackInfo(item.path);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTrackInfo(info);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    runOnUiThread(createTrackInfoError());
                }
            }
        };
        trackInfoLookup.start();
    }

    /** Ends the lookup and closes its progress dialog. */
    void finishTrackInfoLookup() {
        trackInfoLookup = null;
        removeDialog(3);
    }

    /** Takes what dialog 2 shows: a title, and the details that are not blank, a line each. */
    void setTrackInfo(final String title, final String... details) {
        final StringBuilder text = new StringBuilder();
        for (final String detail : details) {
            if (detail != null && detail.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(detail);
            }
        }
        trackInfoTitle = title;
        trackInfoText = text.toString();
    }

    /** Drops dialog 2, so the next showDialog(2) builds it anew from the values set last. */
    void resetTrackInfoDialog() {
        removeDialog(2);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        if (id == 3) {
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.looking_up_track_info));
            return progress;
        }
        if (id == 2) {
            return new AlertDialog.Builder(this).setTitle(trackInfoTitle).setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }

    /** Plays a track's file through SoundboardService. */
    void play(final AudioItem item, final Uri source) {
        startService(new Intent("com.welrivex.preangluktungs.soundboard.action.PLAY", source, this, SoundboardService.class)
                .putExtra(AudioService.EXTRA_TITLE, item.title));
    }

    /** The list's holders; position 0 is the playlist's header, which gets no divider. */
    private final class TrackHolder extends RecyclerView.ViewHolder
            implements SelectiveDividerItemDecoration.DividerAware, View.OnClickListener, View.OnLongClickListener {
        final TextView title;
        final TextView description;

        TrackHolder(final View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.track_title);
            description = (TextView) view.findViewById(R.id.track_description);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean isDividerEnabled() {
            return getAdapterPosition() > 0;
        }

        @Override
        public void onClick(final View view) {
            if (getAdapterPosition() > 0) {
                onTrackSelected(items.get(getAdapterPosition() - 1));
            }
        }

        @Override
        public boolean onLongClick(final View view) {
            if (getAdapterPosition() > 0) {
                onTrackInfoRequested(items.get(getAdapterPosition() - 1));
            }
            return true;
        }
    }

    private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final TrackHolder holder, final int position) {
            final AudioItem item = position > 0 ? items.get(position - 1) : null;
            holder.title.setText(item != null ? item.title : header);
            holder.description.setText(item != null ? item.description : "");
        }

        @Override
        public int getItemCount() {
            return items.size() + 1;
        }
    }
}
