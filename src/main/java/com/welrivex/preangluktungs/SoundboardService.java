/*
 * A soundboard playback service built on AudioService: intents carrying soundboard action strings
 * arrive through onStartCommand and are routed to the matching playback methods. It requests and
 * abandons transient audio focus through an AudioFocusRequest on Android O and later, and through
 * stream-based legacy calls before that. Each path records its outcome in the shared focusState. A
 * receiver registered in onCreate and unregistered in onDestroy turns the audio-becoming-noisy
 * broadcast into a pause command fed back through onStartCommand. onPrepared marks playback as
 * Playing, updates the notification and then starts playback.
 */
package com.welrivex.preangluktungs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    protected AudioFocusRequest audioFocusRequest = null;

    /**
     * Registered and unregistered on the application context rather than on the service, so both
     * calls must keep using that same context.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if(action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // pause playback when the audio output becomes noisy (e.g. headphones unplugged)

                final Intent pauseIntent = new Intent(getPauseAction(), null, context, AudioService.class);
                pauseIntent.putExtra("com.welrivex.preangluktungs.extra.IGNORE_PAUSE_IF_STOPPED", true);

                // onStartCommand is called directly instead of starting the service, so the pause
                // runs at once inside onReceive and goes through the PAUSE branch.
                onStartCommand(pauseIntent, 0, 0);
            }
        }
    };

    //region Getters
    @Override
    final int getServiceType() {
        return 1;
    }

    @Override
    final int getFocusGainType() {
        return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
    }

    /**
     * onStartCommand matches these action strings exactly, so any sender must use the same text.
     */
    @Override
    public final String getPlayAction() {
        return "com.welrivex.preangluktungs.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.welrivex.preangluktungs.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.welrivex.preangluktungs.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.welrivex.preangluktungs.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.welrivex.preangluktungs.soundboard.action.REWIND";
    }
    //endregion

    //region AudioService override callbacks
    @Override
    protected final void onSourceChanged(final String name) {
    }

    @Override
    protected final void onDurationChanged(final String name, final long duration) {

    }

    @Override
    protected final void onBufferingStarted() {

    }

    @Override
    protected final void onBufferingEnded() {

    }

    @Override
    protected final void onSeekComplete() {
    }

    @Override
    protected final void onPlaybackError() {

    }

    @Override
    final void play(final Intent intent) {
        // When a sound is already playing and the player can seek, it is rewound to position 0
        // before the base play runs, so pressing it again restarts the clip.
        if(this.playbackState == AudioService.PlaybackState.Playing) {
            if (this.playerCapabilities != null && this.playerCapabilities.supportsCommand(PlayerCapabilities.PlaybackCommand.SEEK_TO)) {
                this.playerCapabilities.seekTo(0);
            }
        }
        super.play(intent);
    }
    //endregion

    //region overrides for android audio manager
    @Override
    final AudioFocusRequest getAudioFocusRequest() {
        // Built once and cached, because abandoning focus on Android O and later has to pass the
        // same request object that was used to request it.
        if(this.audioFocusRequest == null)
            this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(getAudioAttributes())
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(this.focusListener)
                    .build();
        return this.audioFocusRequest;
    }

    @Override
    final void abandonAudioFocus() {
        // AudioFocusRequest exists only from Android O, so older versions fall back to the legacy
        // calls.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // focusState drops to NoFocus only when abandoning succeeds, so a failed call leaves
            // it Focused and a later call tries again.
            if(this.focusState == AudioService.FocusState.Focused && this.focusListener != null && this.focusListener.abandonFocus(this.getAudioFocusRequest())) {
                this.focusState = AudioService.FocusState.NoFocus;
            }
        } else {
            if (this.focusState == AudioService.FocusState.Focused && this.focusListener != null && this.focusListener.abandonFocusLegacy()) {
                this.focusState = AudioService.FocusState.NoFocus;
            }
        }
    }

    @Override
    final void requestAudioFocus() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // No new request is made while already Focused, and the state changes only when the
            // request is granted.
            if (this.focusState != AudioService.FocusState.Focused && this.focusListener != null && this.focusListener.requestFocus(this.getAudioFocusRequest())) {
                this.focusState = AudioService.FocusState.Focused;
            }
        } else {
            if (this.focusState != AudioService.FocusState.Focused && this.focusListener != null && this.focusListener.requestFocusLegacy(AudioManager.STREAM_MUSIC)) {
                this.focusState = AudioService.FocusState.Focused;
            }
        }
    }
    //endregion

    @Override
    public IBinder onBind(final Intent intent) {

        // Return a binder to this service.
        return new ServiceBinder<SoundboardService>(this);
    }

    // listen for audio becoming noisy
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Any failure while registering is swallowed, and the service then runs without
            // pausing on noisy audio.
            this.getApplicationContext().registerReceiver(this.becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws, and the catch absorbs
            // that case.
            this.getApplicationContext().unregisterReceiver(this.becomingNoisyReceiver);
        } catch (Exception e) {}
    }

    // the MediaPlayer.OnPrepared instance
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The state is set first, so it already reads Playing when the notification is updated and
        // playback starts.
        this.setPlaybackState(AudioService.PlaybackState.Playing);

        // The notification text is the title followed by the localized playing label in
        // parentheses.
        this.updateNotification(this.getTitle() + " (" + this.getString(R.string.audio_notification_playing) + ")");

        this.startPlayback();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        String action;
        // A null intent or an intent without an action falls straight through to the return
        // without doing anything.
        if (intent != null && (action = intent.getAction()) != null) {
            if (this.getPlayAction().equals(action)) {
                this.play(intent);
            } else if (this.getPauseAction().equals(action)) {
                this.pause(true);
            } else if (this.getSkipAction().equals(action)) {
                this.skip();
            } else if (this.getStopAction().equals(action)) {
                this.stop();
            } else if (this.getRewindAction().equals(action)) {
                this.rewind();
            } else if ("com.welrivex.preangluktungs.soundboard.action.URL".equals(action)) {
                this.playUrl(intent);
            } else if ("com.welrivex.preangluktungs.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                this.pauseIfPlaying();
            } else if ("com.welrivex.preangluktungs.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                this.playIfPaused(intent);
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new intents are waiting to be delivered.
        return START_NOT_STICKY;
    }
}
