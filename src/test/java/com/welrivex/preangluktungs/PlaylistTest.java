/*
 * Saves an expanded playlist through one loader and reads it back through a new one, checking each
 * metadata field and the single track's four fields. A second test separates a zero-byte file,
 * which only marks the loader as failed, from a file of other bytes. That second file must throw
 * an IOException that is not a FileNotFoundException.
 */
package com.welrivex.preangluktungs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The playlist file: what an expanded playlist keeps through a save and a load, and how a load
 * tells an empty file from an unreadable one.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anExpandedPlaylistKeepsItsMetadataAndTracksThroughTheFile() throws Exception {
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("tones", "Tones");
        expander.description = "Three tones";
        expander.created = 1234L;
        expander.repeatMode = 2;
        expander.autoPlay = true;
        // trackTitles is set before addTracks and must still read back as {"old"}, while "Tone 1"
        // must appear as the track's title.
        expander.trackTitles = new String[] {"old"};
        final Playlist expanded = expander.addTracks(new String[] {"raw/tone_1"}, new String[] {"Tone 1"},
                new String[] {"A low tone"}, new String[] {"tone"}).build();
        // before is taken just ahead of save, so the loaded timestamp must fall between it and the
        // moment after loading.
        final long before = System.currentTimeMillis();
        new Playlist.PlaylistLoader(expanded).save(context, "tones.playlist");

        final Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, "tones.playlist");
        assertFalse(loader.hasFailed());
        assertTrue(loader.timestamp >= before && loader.timestamp <= System.currentTimeMillis());
        final Playlist loaded = loader.getPlaylist(context);
        assertEquals("tones", loaded.id);
        assertEquals("Tones", loaded.title);
        assertEquals("Three tones", loaded.description);
        assertEquals(1234L, loaded.created);
        assertEquals(2, loaded.repeatMode);
        assertTrue(loaded.autoPlay);
        assertArrayEquals(new String[] {"old"}, loaded.trackTitles);
        final AudioItem track = loaded.tracks.get(0);
        assertEquals(1, loaded.tracks.size());
        // Joins uri, title, description and track type with spaces so that one assertion checks
        // all four in that order.
        assertEquals("raw/tone_1 Tone 1 A low tone tone",
                track.uri + " " + track.title + " " + track.description + " " + track.trackType);
    }

    @Test
    public void anEmptyFileLoadsNothingAndAnUnreadableOneThrows() throws Exception {
        // Creates an existing file with no bytes, which is a different case from a missing file.
        context.openFileOutput("empty.playlist", Context.MODE_PRIVATE).close();
        final Playlist.PlaylistLoader empty = new Playlist.PlaylistLoader();
        empty.load(context, "empty.playlist");
        assertTrue(empty.hasFailed());

        try (OutputStream out = context.openFileOutput("broken.playlist", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        // FileNotFoundException is caught before IOException because it is a subclass; listed
        // after IOException it would not compile.
        try {
            new Playlist.PlaylistLoader().load(context, "broken.playlist");
            fail("an unreadable file must throw");
        } catch (final FileNotFoundException e) {
            fail("the file is there");
        } catch (final IOException expected) {
            // ERROR_LOADING in the managers
        }
    }
}
