package com.welrivex.preangluktungs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The playback side of the app. The PlaylistManagers hand it the playlists they load or expand.
 * <p>
 * It plays one clip at a time in its {@link MediaPlayer}, in the foreground with a notification.
 * A PLAY or URL intent names the clip by its data URI (the source handed to the player) and may
 * carry its title in {@link #EXTRA_TITLE}; without a title the source stands for it. Skip and
 * rewind move within the tracks of {@link #lastPlaylist}. A bound client reads {@link #getTitle()}
 * and {@link #playbackState}.
 */
abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener {
    /** Extra of a PLAY or URL intent: the clip's title (String). */
    static final String EXTRA_TITLE = "com.welrivex.preangluktungs.extra.TITLE";
    /** Local broadcast of every playback state change, with the state's name and the clip's title. */
    static final String ACTION_PLAYBACK_STATE = "com.welrivex.preangluktungs.broadcast.PLAYBACK_STATE";
    static final String EXTRA_STATE = "com.welrivex.preangluktungs.extra.STATE";

    /** The playlist that playback moves within. */
    static volatile Playlist lastPlaylist;
    /** The original playlist that the last expansion started from. */
    static volatile Playlist unexpandedPlaylist;

    /** Where playback stands. */
    enum PlaybackState { Stopped, Preparing, Playing, Paused }

    /** Whether this service holds the audio focus. */
    enum FocusState { NoFocus, Focused }

    MediaPlayer mediaPlayer;
    PlaybackState playbackState = PlaybackState.Stopped;
    FocusState focusState = FocusState.NoFocus;
    FocusListener focusListener;
    /** What the player can do with the prepared clip; null until a clip has started. */
    PlayerCapabilities playerCapabilities;
    /** The current clip's source and title. */
    private String source, title;
    /** The current clip's place in the playlist's tracks, or -1. */
    private int trackIndex = -1;

    static void setLastPlaylist(final Playlist playlist) {
        lastPlaylist = playlist;
    }

    static void setUnexpandedPlaylist(final Playlist playlist) {
        unexpandedPlaylist = playlist;
    }

    static void onPlaylistLoaded(final Playlist playlist) {
        setLastPlaylist(playlist);
    }

    static void onPlaylistExpanded(final Playlist playlist) {
        setLastPlaylist(playlist);
    }

    //region What a subclass says
    /** Tells the kinds of AudioService apart; it is also the id of the service's notification. */
    abstract int getServiceType();

    /** The focus gain asked for through the legacy focus call. */
    abstract int getFocusGainType();

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getStopAction();

    public abstract String getSkipAction();

    public abstract String getRewindAction();

    /** The request that takes and gives back the focus (API 26+). */
    abstract AudioFocusRequest getAudioFocusRequest();

    /** Asks for the audio focus; sets {@link #focusState} to Focused when granted. */
    abstract void requestAudioFocus();

    /** Gives the audio focus back; sets {@link #focusState} to NoFocus when done. */
    abstract void abandonAudioFocus();

    /** A new clip is being prepared. */
    protected abstract void onSourceChanged(String name);

    /** The prepared clip is this long, in milliseconds (-1 or 0 when unknown). */
    protected abstract void onDurationChanged(String name, long duration);

    protected abstract void onBufferingStarted();

    protected abstract void onBufferingEnded();

    protected abstract void onSeekComplete();

    /** The player failed; playback has stopped. */
    protected abstract void onPlaybackError();
    //endregion

    @Override
    public void onCreate() {
        super.onCreate();
        this.focusListener = new FocusListener();
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioAttributes(getAudioAttributes());
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(mp -> stop());
        this.mediaPlayer.setOnSeekCompleteListener(mp -> onSeekComplete());
        this.mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                onBufferingStarted();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                onBufferingEnded();
            }
            return false;
        });
        this.mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onPlaybackError();
            stop();
            return true;
        });
    }

    @Override
    public void onDestroy() {
        abandonAudioFocus();
        this.mediaPlayer.release();
        super.onDestroy();
    }

    AudioAttributes getAudioAttributes() {
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    void setPlaybackState(final PlaybackState state) {
        this.playbackState = state;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PLAYBACK_STATE)
                .putExtra(EXTRA_STATE, state.name()).putExtra(EXTRA_TITLE, getTitle()));
    }

    /** The current clip's title, or its source when it came without one. */
    String getTitle() {
        return this.title != null ? this.title : this.source;
    }

    /** Shows the text in the service's notification, and keeps the service in the foreground. */
    void updateNotification(final String text) {
        final String channel = "playback";
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    channel, getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(getServiceType(), new NotificationCompat.Builder(this, channel)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(text)
                .setOngoing(true)
                .build());
    }

    /** Starts the prepared or paused clip, with the audio focus. */
    void startPlayback() {
        requestAudioFocus();
        if (this.playerCapabilities == null) {
            // The first start since the clip was prepared: its length is known now. A stream of
            // unknown length can't seek.
            final int duration = this.mediaPlayer.getDuration();
            this.playerCapabilities = new PlayerCapabilities(this.mediaPlayer, duration > 0);
            onDurationChanged(getTitle(), duration);
        }
        this.mediaPlayer.start();
    }

    /**
     * Plays the clip named by the intent's data URI, titled by {@link #EXTRA_TITLE}. An intent
     * that names no clip, or the one that is loaded and not stopped, keeps that clip: playing or
     * preparing, it goes on; paused, it resumes.
     */
    void play(final Intent intent) {
        final String newSource = intent.getDataString();
        if (newSource != null && !(newSource.equals(this.source) && this.playbackState != PlaybackState.Stopped)) {
            prepare(newSource, intent.getStringExtra(EXTRA_TITLE));
        } else if (this.playbackState == PlaybackState.Paused) {
            // The same steps as once the clip was prepared: state, notification, start.
            onPrepared(this.mediaPlayer);
        }
    }

    /** Plays the URL that is the intent's data URI (titled by {@link #EXTRA_TITLE}), from its start. */
    void playUrl(final Intent intent) {
        if (intent.getData() != null) {
            prepare(intent.getDataString(), intent.getStringExtra(EXTRA_TITLE));
        }
    }

    /** Pauses a playing clip; with releaseFocus, the audio focus is given back too. */
    void pause(final boolean releaseFocus) {
        if (this.playbackState == PlaybackState.Playing) {
            this.mediaPlayer.pause();
            setPlaybackState(PlaybackState.Paused);
            updateNotification(getTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
            if (releaseFocus) {
                abandonAudioFocus();
            }
        }
    }

    void pauseIfPlaying() {
        if (this.playbackState == PlaybackState.Playing) {
            pause(true);
        }
    }

    /** Plays as PLAY does, but only while paused. */
    void playIfPaused(final Intent intent) {
        if (this.playbackState == PlaybackState.Paused) {
            play(intent);
        }
    }

    /** Plays the next track of the playlist. */
    void skip() {
        playTrack(this.trackIndex + 1);
    }

    /** Plays the previous track of the playlist. */
    void rewind() {
        playTrack(this.trackIndex - 1);
    }

    /** Stops playback, gives back the focus, drops the notification and stops the service. */
    void stop() {
        this.mediaPlayer.reset();
        this.playerCapabilities = null;
        setPlaybackState(PlaybackState.Stopped);
        abandonAudioFocus();
        stopForeground(true);
        stopSelf();
    }

    /** Plays the playlist's track at index; an index outside the playlist changes nothing. */
    private void playTrack(final int index) {
        final List<AudioItem> tracks = getTracks();
        if (index >= 0 && index < tracks.size()) {
            prepare(tracks.get(index).uri, tracks.get(index).title);
            this.trackIndex = index;
        }
    }

    /** Loads a clip into the player; {@link #onPrepared} starts it once it is ready. */
    private void prepare(final String newSource, final String newTitle) {
        this.source = newSource;
        this.title = newTitle;
        this.trackIndex = -1;
        final List<AudioItem> tracks = getTracks();
        for (int i = 0; i < tracks.size() && this.trackIndex < 0; i++) {
            if (isSourceOf(newSource, tracks.get(i))) {
                this.trackIndex = i;
            }
        }
        this.mediaPlayer.reset();
        this.playerCapabilities = null;
        try {
            this.mediaPlayer.setDataSource(this, Uri.parse(newSource));
        } catch (IOException e) {
            onPlaybackError();
            stop();
            return;
        }
        setPlaybackState(PlaybackState.Preparing);
        onSourceChanged(getTitle());
        this.mediaPlayer.prepareAsync();
    }

    /** Whether the source is the track: its URI, or its file in the audio cache. */
    private static boolean isSourceOf(final String source, final AudioItem track) {
        return source.equals(track.uri) || (track.path != null && source.equals(Uri.fromFile(new File(track.path)).toString()));
    }

    private static List<AudioItem> getTracks() {
        final Playlist playlist = lastPlaylist;
        return playlist != null && playlist.tracks != null ? playlist.tracks : Collections.<AudioItem>emptyList();
    }

    /** Takes and gives back the audio focus at the AudioManager, and pauses when it is lost. */
    final class FocusListener implements AudioManager.OnAudioFocusChangeListener {
        private final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        boolean requestFocus(final AudioFocusRequest request) {
            return this.audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        /** Asks for the focus on the given stream, with the service's gain type. */
        boolean requestFocusLegacy(final int streamType) {
            return this.audioManager.requestAudioFocus(this, streamType, getFocusGainType()) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocus(final AudioFocusRequest request) {
            return this.audioManager.abandonAudioFocusRequest(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        boolean abandonFocusLegacy() {
            return this.audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }

        @Override
        public void onAudioFocusChange(final int focusChange) {
            if (focusChange > 0) {
                focusState = FocusState.Focused;
            } else {
                // Any loss, ducking included (the request says it pauses when ducked).
                focusState = FocusState.NoFocus;
                pause(false);
            }
        }
    }
}
