/*
 * Runs the track flow on each of nineteen player screens, each built by class name from an id and
 * started through its activity lifecycle before host.run is called. Every media source is given a
 * 1 s clip with 10 ms preparation. tap clicks a list row and runs the app. trackInfo asks for
 * track info, waits on the lookup thread when one starts, and returns dialog 2. The tests check
 * the cached file, the soundboard player's source, and the dialogs and toasts that are shown.
 */
package com.welrivex.preangluktungs;

import static org.junit.Assert.assertEquals;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The track flow of every player screen with track helpers: play from the cache, and track info. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TrackScreenTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {"1577196165_94aa4dc703"}, {"1577196466_69b18b7a15"}, {"1577196731_8bba4b4a7b"},
                {"1577196222_0acacae8fb"}, {"1577196302_f02ffaf5bf"}, {"1577196345_447a8131fb"},
                {"1577196425_08f4b9bd1c"}, {"1577196516_309516a145"}, {"1577196603_3def0326d1"},
                {"1577196659_a1126fe5d3"}, {"1577196690_2c23cea69f"}, {"1577196799_edb51f03d5"},
                {"1577196876_872826f89e"}, {"1577196913_f1a55886ae"}, {"1577196988_1d85b9d952"},
                {"1577197059_88c6175c08"}, {"1577197112_51599c58fa"}, {"1577197160_2871569c2c"},
                {"1577197222_c9bdf8290e"},
        });
    }

    private final String id;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private PlayerActivity screen;

    public TrackScreenTest(final String id) {
        this.id = id;
    }

    @Before
    public void startScreen() throws Exception {
        // The provider answers for any data source with a 1000 ms clip that prepares in 10 ms, so
        // no clip needs registering first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 10));
        screen = Robolectric.setupActivity(Class.forName("com.welrivex.preangluktungs.Audioplayer_" + id).asSubclass(PlayerActivity.class));
        host.run();
    }

    /** Taps the track at this place in the list, and runs the app until it is idle. */
    private AudioItem tap(final int track) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.track_list);
        // The row at adapter position track + 1 maps to playlist track track, so the list's first
        // row is not a track; for example, tap(1) clicks row 2.
        list.findViewHolderForAdapterPosition(track + 1).itemView.performClick();
        host.run();
        // Reads the item after the tap so that fields set while caching, such as path, are
        // visible.
        return screen.getCurrentPlaylist().tracks.get(track);
    }

    /**
     * Asks for the track info of the track at this place, and gives dialog 2 as it ends, or null.
     * Dialog 3 shows while a lookup runs, and is gone after.
     */
    private Dialog trackInfo(final int track) throws Exception {
        screen.onTrackInfoRequested(screen.getCurrentPlaylist().tracks.get(track));
        // A null lookup means the screen answered without a thread. Otherwise, dialog 3 must be a
        // ProgressDialog while the thread runs, and join waits for it before the app runs to show
        // the result.
        if (screen.trackInfoLookup != null) {
            assertTrue(shadowOf(screen).getDialogById(3) instanceof ProgressDialog);
            screen.trackInfoLookup.join();
        }
        host.run();
        assertNull(shadowOf(screen).getDialogById(3));
        return shadowOf(screen).getDialogById(2);
    }

    private static String text(final Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getTitle() + "\n" + shadowOf((AlertDialog) dialog).getMessage();
    }

    @Test
    public void showsItsPlaylistThroughItsOwnManagerAndIsALauncherEntry() {
        assertEquals(asList(context.getResources().getStringArray(R.array.playlist_titles)), PlayerScreenTest.shownTitles(screen));
        assertNotNull(host.get(screen.getManagerClass().asSubclass(Service.class)));
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        boolean listed = false;
        for (final ResolveInfo entry : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Uses |= so that any matching launcher entry counts, whatever its position in the
            // query result.
            listed |= entry.activityInfo.name.equals(screen.getClass().getName());
        }
        assertTrue(listed);
    }

    @Test
    public void tappedTrackIsCachedAndPlayedFromTheCache() throws Exception {
        final AudioItem item = tap(1);

        // The cached copy must sit directly in the cache service's directory and must not be
        // empty.
        final File cached = new File(item.path);
        assertEquals(new File(host.get(AudioCacheService.class).getCacheDirectory()), cached.getParentFile());
        assertTrue(cached.length() > 0);
        final SoundboardService player = host.get(SoundboardService.class);
        // The player must get a file uri of the cached copy, not the item's own uri.
        assertEquals(DataSource.toDataSource(context, Uri.fromFile(cached)), shadowOf(player.mediaPlayer).getDataSource());
        assertEquals(AudioService.PlaybackState.Playing, player.playbackState);

        // Skipping from the tapped track 1 must move the player's title to track 2.
        player.skip();
        assertEquals(screen.getCurrentPlaylist().tracks.get(2).title, player.getTitle());
    }

    @Test
    public void failedFetchKeepsAndShowsItsMessageAndPlaysNothing() throws Exception {
        // Points the track at a raw resource that does not exist, so the fetch fails.
        screen.getCurrentPlaylist().tracks.get(0).uri = "android.resource://com.welrivex.preangluktungs/raw/missing";
        tap(0);

        final String message = screen.getStatusMessage();
        assertTrue(message != null && message.length() > 0);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // host.get giving null shows that no soundboard service was started after the failure.
        assertNull(host.get(SoundboardService.class));
    }

    @Test
    public void trackInfoShowsTheTagsOfACachedTrackAndTheItemsOwnFieldsOtherwise() throws Exception {
        final AudioItem cached = tap(0);
        // Metadata is registered against the cached file's path, which is what the lookup must
        // read.
        final DataSource file = DataSource.toDataSource(cached.path);
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag artist");
        ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tag album");
        final String shown = text(trackInfo(0));
        assertTrue(shown, shown.contains("Tag artist") && shown.contains("Tag album"));

        // Track 2 was never tapped, so it has no cached file; the fallback may show any one of its
        // own fields, but none of the tags.
        final AudioItem uncached = screen.getCurrentPlaylist().tracks.get(2);
        final String fallback = text(trackInfo(2));
        assertFalse(fallback, fallback.contains("Tag"));
        assertTrue(fallback, fallback.contains(uncached.title) || fallback.contains(uncached.uri)
                || fallback.contains(uncached.description) || fallback.contains(uncached.fileName));
    }

    @Test
    public void failedLookupShowsTheToastAndNoDialog() throws Exception {
        final AudioItem cached = tap(0);
        // Makes the metadata read of the cached file throw, so no dialog 2 should appear, only the
        // toast.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(cached.path), new IllegalArgumentException("unreadable"));
        assertNull(trackInfo(0));
        assertEquals(context.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
