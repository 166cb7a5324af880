/*
 * Drives the soundboard service with start intents, as a client would, against shadowed media
 * players, and checks playback state, audio focus and the foreground notification. setUp registers
 * two 10-second clips and loads them as a playlist into the shared AudioService state before
 * creating the service. tearDown clears that playlist so later tests do not inherit it. send
 * starts one command and then advances the main looper by 500 ms, which lets preparation finish
 * and playback move on.
 */
package com.welrivex.preangluktungs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import java.io.IOException;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    private static final String A = "http://clips.test/a.mp3", B = "http://clips.test/b.mp3";
    private static final String ACTION = "com.welrivex.preangluktungs.soundboard.action.";

    private ServiceController<SoundboardService> controller;
    private SoundboardService service;

    @Before
    public void setUp() {
        // MediaInfo(10000, 100) makes each clip 10 s long with a 100 ms preparation, so a clip
        // started by send is about 400 ms in when send returns.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new MediaInfo(10000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), new MediaInfo(10000, 100));
        final Playlist playlist = new Playlist();
        for (final String uri : new String[] {A, B}) {
            final AudioItem item = new AudioItem();
            item.uri = uri;
            // The title uses the character before ".mp3", giving "Clip a" and "Clip b".
            item.title = "Clip " + uri.charAt(uri.length() - 5);
            playlist.tracks.add(item);
        }
        // The playlist must be in place before create, as SKIP and REWIND move within it.
        AudioService.onPlaylistLoaded(playlist);
        controller = Robolectric.buildService(SoundboardService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        AudioService.setLastPlaylist(null);
    }

    private void send(final String action, final String data, final String title) {
        // A null action or null data leaves that part out of the intent; the tests use this to
        // send intents with no action or no uri.
        final Intent intent = new Intent(action == null ? null : ACTION + action, data == null ? null : Uri.parse(data));
        // Every send uses start id 1.
        controller.withIntent(intent.putExtra(AudioService.EXTRA_TITLE, title)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private String notificationText() {
        return shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle().toString();
    }

    @Test
    public void playPreparesTheTrackTakesFocusAndShowsIt() {
        send("PLAY", A, "Clip a");

        assertEquals(DataSource.toDataSource(A), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals(AudioService.FocusState.Focused, service.focusState);
        // The audio manager must have received the service's own AudioFocusRequest object, checked
        // by identity.
        assertSame(service.audioFocusRequest, shadowOf(service.getSystemService(AudioManager.class)).getLastAudioFocusRequest().audioFocusRequest);
        assertEquals("Clip a (Playing)", notificationText());
    }

    @Test
    public void playWhilePlayingRestartsFromZero() {
        send("PLAY", A, "Clip a");
        // About 400 ms in: the 500 ms of idling minus the 100 ms preparation delay.
        assertTrue(service.mediaPlayer.getCurrentPosition() >= 400);

        send("PLAY", A, "Clip a");

        // 500 ms after the restart, not 900 ms into the clip
        assertTrue(service.mediaPlayer.getCurrentPosition() < 600);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void pauseResumeAndStop() {
        send("PLAY", A, "Clip a");
        send("PAUSE", null, null);
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        // Pausing must also give up audio focus, not only stop the player.
        assertEquals(AudioService.FocusState.NoFocus, service.focusState);
        send("PLAY_IF_PAUSED", null, null);
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
        send("PAUSE_IF_PLAYING", null, null);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.mediaPlayer).getState());

        send("STOP", null, null);

        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertEquals(AudioService.FocusState.NoFocus, service.focusState);
        // Stopping must remove the foreground notification as well.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void skipAndRewindMoveWithinThePlaylist() {
        send("PLAY", A, "Clip a");

        // SKIP moves from A to the next track, B, and REWIND moves back to A.
        send("SKIP", null, null);
        assertEquals(DataSource.toDataSource(B), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals("Clip b (Playing)", notificationText());

        send("REWIND", null, null);
        assertEquals(DataSource.toDataSource(A), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    }

    @Test
    public void urlPlaysTheGivenUrl() {
        // With no title extra, the notification falls back to showing the URL itself.
        send("URL", B, null);

        assertEquals(DataSource.toDataSource(B), shadowOf(service.mediaPlayer).getDataSource());
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals(B + " (Playing)", notificationText());
    }

    @Test
    public void noisyOutputPausesAndOtherIntentsChangeNothing() {
        send("PLAY", A, "Clip a");
        // An intent with no action, one with an unknown action and a null intent must each leave
        // playback running.
        send(null, A, null);
        send("UNKNOWN", A, null);
        service.onStartCommand(null, 0, 2);
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);

        // Sent as an app-wide broadcast, the noisy signal is delivered once the main looper is
        // idled.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
    }

    @Test
    public void boundClientGetsThisServiceWithTitleAndState() {
        send("PLAY", A, "Clip a");

        // The binder must hand back the very same service instance, with its title and state.
        final ServiceBinder<?> binder = (ServiceBinder<?>) service.onBind(new Intent());
        final AudioService bound = (AudioService) binder.getService();

        assertSame(service, bound);
        assertEquals("Clip a", bound.getTitle());
        assertEquals(AudioService.PlaybackState.Playing, bound.playbackState);
    }

    @Test
    public void lostFocusPausesAndResumingAsksAgain() {
        send("PLAY", A, "Clip a");

        // A transient focus loss must pause playback and clear the focus state; resuming must
        // request focus again.
        service.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
        assertEquals(AudioService.FocusState.NoFocus, service.focusState);

        send("PLAY_IF_PAUSED", null, null);
        assertEquals(AudioService.FocusState.Focused, service.focusState);
    }

    @Test
    public void endOfClipOrFailureStopsPlayback() {
        send("PLAY", A, "Clip a");
        // Ten more seconds covers the rest of the 10 s clip, so completion fires, playback stops
        // and the notification is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
        assertNull(shadowOf(service).getLastForegroundNotification());

        // Registering an IOException for B's data source makes its preparation fail, which must
        // also end in Stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(B), new IOException("unreadable"));
        send("PLAY", B, "Clip b");
        assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
    }
}
