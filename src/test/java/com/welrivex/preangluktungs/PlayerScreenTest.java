package com.welrivex.preangluktungs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private final Host host = new Host();
    private final List<String> shipped = asList(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.playlist_titles));

    /** The titles the screen's list shows under its header. */
    static List<String> shownTitles(final PlayerActivity screen) {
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
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1577195973_1ac938fcbc_PlaylistManager.readStatus(first.get()));
        first.destroy();

        Audioplayer_1577195973_1ac938fcbc_PlaylistManager.setCurrentPlaylist(null);
        final Audioplayer_1577195973_1ac938fcbc second = Robolectric.setupActivity(Audioplayer_1577195973_1ac938fcbc.class);
        host.run();
        assertEquals(PlaylistStatus.FRESH, Audioplayer_1577195973_1ac938fcbc_PlaylistManager.readStatus(second));
        assertEquals(shipped, shownTitles(second));
    }

    @Test
    public void tappingATrackPlaysItAndTheBarShowsItsTitleUntilPlaybackStops() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 10));
        final Audioplayer_1577195973_1ac938fcbc screen = Robolectric.setupActivity(Audioplayer_1577195973_1ac938fcbc.class);
        host.run();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.track_list);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        host.run();

        final SoundboardService service = host.get(SoundboardService.class);
        assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
        assertEquals(shipped.get(1), service.getTitle());
        assertEquals(View.VISIBLE, screen.nowPlaying.getVisibility());
        assertEquals(shipped.get(1), screen.nowPlayingTitle.getText().toString());

        service.stop();
        host.run();
        assertEquals(View.GONE, screen.nowPlaying.getVisibility());
    }
}
