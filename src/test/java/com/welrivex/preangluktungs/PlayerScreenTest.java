/*
 * Drives player screens under Robolectric, with Host standing in for Android by starting services
 * and running loopers after each action. The tests check what the screens show and play: the
 * list's titles against the shipped playlist_titles array, the now-playing bar against
 * SoundboardService, the app's cache file after a download, and the list's decoration bands and
 * drawn pixels. Clearing the current playlist and, where the files must outlive it, replacing host
 * stands for a restart in which files stay but static state starts anew.
 */
package com.welrivex.preangluktungs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Not final, so a test can replace it with a new Host to stand for a new process.
     */
    private Host host = new Host();
    /**
     * The titles every screen is expected to list.
     */
    private final List<String> shipped = asList(context.getResources().getStringArray(R.array.playlist_titles));

    /** The titles the screen's list shows under its header. */
    static List<String> shownTitles(final PlayerActivity screen) {
        // Position 0 is the header, so titles start at position 1; every row must already be laid
        // out, since findViewHolderForAdapterPosition returns null for one that is not.
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.track_list);
        final List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.track_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void firstStartExpandsTheShippedTracksAndTheNextLoadsThemFromTheFile() throws Exception {
        final ActivityController<Audioplayer_1577195973_1ac938fcbc> first = Robolectric.buildActivity(Audioplayer_1577195973_1ac938fcbc.class).setup();
        host.run();
        assertEquals(shipped, shownTitles(first.get()));
        // The first start fills the list from the shipped titles and saves the playlist, so its
        // status reads SAVED.
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1577195973_1ac938fcbc_PlaylistManager.readStatus(first.get()));
        first.destroy();

        // Clearing the static current playlist makes the second screen load it again; its status
        // then reads FRESH, with the same titles.
        Audioplayer_1577195973_1ac938fcbc_PlaylistManager.setCurrentPlaylist(null);
        final Audioplayer_1577195973_1ac938fcbc second = Robolectric.setupActivity(Audioplayer_1577195973_1ac938fcbc.class);
        host.run();
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1577195973_1ac938fcbc_PlaylistManager.readStatus(second));
        assertEquals(shipped, shownTitles(second));
    }

    @Test
    public void tappingATrackPlaysItAndTheBarShowsItsTitleUntilPlaybackStops() throws Exception {
        // Every media source reports a 1000 ms duration and a 10 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 10));
        final Audioplayer_1577195973_1ac938fcbc screen = Robolectric.setupActivity(Audioplayer_1577195973_1ac938fcbc.class);
        host.run();
        // Position 2 is the second track, since position 0 is the header, so the expected title is
        // shipped.get(1).
        tap(screen, 2);

        final SoundboardService service = host.get(SoundboardService.class);
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals(shipped.get(1), service.getTitle());
        assertEquals(View.VISIBLE, screen.nowPlaying.getVisibility());
        assertEquals(shipped.get(1), screen.nowPlayingTitle.getText().toString());

        // Stopping the service and running the host hides the bar again.
        service.stop();
        host.run();
        assertEquals(View.GONE, screen.nowPlaying.getVisibility());
    }

    /** Taps the item at this list position, and runs the app until it is idle. */
    private void tap(final PlayerActivity screen, final int position) throws Exception {
        ((RecyclerView) screen.findViewById(R.id.track_list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        host.run();
    }

    @Test
    public void aRecreatedScreenShowsItsPlaylistAndKeepsTheNowPlayingBarOfAPlayingTrack() throws Exception {
        // A 60-second track keeps playing while the screens are recreated and the host runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 10));
        // The same checks run for each of the two screen classes.
        for (final Class<? extends PlayerActivity> type : asList(Audioplayer_1577195973_1ac938fcbc.class, Audioplayer_1577196165_94aa4dc703.class)) {
            final ActivityController<? extends PlayerActivity> screen = Robolectric.buildActivity(type).setup();
            host.run();
            // Recreated with nothing playing, the bar stays hidden.
            screen.recreate();
            host.run();
            assertEquals(View.GONE, screen.get().nowPlaying.getVisibility());

            // Position 1 is the first track; after the recreate, the new screen must show the same
            // titles and the bar with the first title.
            tap(screen.get(), 1);
            screen.recreate();
            host.run();
            assertEquals(shipped, shownTitles(screen.get()));
            assertEquals(View.VISIBLE, screen.get().nowPlaying.getVisibility());
            assertEquals(shipped.get(0), screen.get().nowPlayingTitle.getText().toString());
        }
    }

    @Test
    public void downloadsAreSavedInTheAppsCacheFileAndPlayedFromItAfterARestart() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 10));
        final AtomicInteger fetches = new AtomicInteger();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetches.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("RIFF-some-audio-bytes".getBytes());
            }
        });
        server.start();
        try {
            final String uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/tone.wav";
            final ActivityController<Audioplayer_1577196165_94aa4dc703> first = Robolectric.buildActivity(Audioplayer_1577196165_94aa4dc703.class).setup();
            host.run();
            // The first track is pointed at the local server before the tap, so the tap downloads
            // from it. Its path then names a non-empty file, and the app's cache file records the
            // uri as stored at that path.
            first.get().getCurrentPlaylist().tracks.get(0).uri = uri;
            tap(first.get(), 1);
            final String path = first.get().getCurrentPlaylist().tracks.get(0).path;
            assertTrue(new File(path).length() > 0);
            final AudioCacheMap saved;
            try (InputStream in = context.openFileInput(PlayerActivity.AUDIO_CACHE_FILE)) {
                saved = AudioCacheMap.read(in);
            }
            assertTrue(saved.isStored(uri));
            assertEquals(path, saved.getFilePath(uri));

            // A new process: the screen, its services and the static state start anew; the files stay.
            first.destroy();
            Audioplayer_1577196165_94aa4dc703_PlaylistManager.setCurrentPlaylist(null);
            host = new Host();
            final Audioplayer_1577196165_94aa4dc703 second = Robolectric.setupActivity(Audioplayer_1577196165_94aa4dc703.class);
            host.run();
            second.getCurrentPlaylist().tracks.get(0).uri = uri;
            tap(second, 1);
            // The count still at 1 shows the second process played the stored file without
            // fetching; the media player's data source is that file's uri.
            assertEquals(1, fetches.get());
            final SoundboardService player = host.get(SoundboardService.class);
            assertEquals(DataSource.toDataSource(context, Uri.fromFile(new File(path))), shadowOf(player.mediaPlayer).getDataSource());
            assertEquals(AudioService.PlaybackState.Playing, player.playbackState);
        }
        finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFirstRowOfTracksStandsLevelUnderOneDivider() throws Exception {
        final Audioplayer_1577195973_1ac938fcbc screen = Robolectric.setupActivity(Audioplayer_1577195973_1ac938fcbc.class);
        host.run();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.track_list);
        final List<View> tracks = new ArrayList<>();
        final List<Integer> bands = new ArrayList<>();
        // Positions 1 to 3 are the first three tracks, and each track's top decoration band is
        // recorded.
        for (int position = 1; position <= 3; position++) {
            tracks.add(list.findViewHolderForAdapterPosition(position).itemView);
            bands.add(list.getLayoutManager().getTopDecorationHeight(tracks.get(position - 1)));
        }
        // Equal tops put the first two tracks in one row.
        assertEquals(tracks.get(0).getTop(), tracks.get(1).getTop());
        // A 1px divider and 16px before each track, and 16px more before the first row.
        assertEquals(asList(33, 33, 17), bands);

        // At the list's left edge, left of every text, only the dividers draw: one above each row.
        final Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // A white background makes every non-white pixel one that the list drew.
        canvas.drawColor(Color.WHITE);
        list.draw(canvas);
        final List<Integer> drawn = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            if (bitmap.getPixel(1, y) != Color.WHITE) {
                drawn.add(y);
            }
        }
        // The third track begins the second row, so the two dividers sit one pixel above the first
        // and third tracks.
        assertEquals(asList(tracks.get(0).getTop() - 1, tracks.get(2).getTop() - 1), drawn);
    }
}
