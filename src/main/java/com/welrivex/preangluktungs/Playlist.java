package com.welrivex.preangluktungs;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, its metadata and its tracks.
 */
class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    String id;
    String title;
    String name;
    List<AudioItem> tracks = new ArrayList<>();

    String description, creator, info, annotation, image, artwork, link, category, author, coverImage,
            artist, album, genre, sourceUri, coverArt, imageUrl, template, copyright, fileName, path;
    long created, modified, lastModified;
    int fixedBitRate;
    long fixedFileSize, fixedPlayTimeMillisecs, fixedBufferTimeMillisecs;
    long position;
    int shuffleMode, repeatMode, currentIndex, flags;
    boolean autoPlay, shuffle;
    String settings, extras, options, state;
    String[] trackFiles, trackTitles, trackDescriptions, trackTypes;

    /** Where a loader or an expander stands in its one piece of work. */
    private enum Step { PENDING, READING, WRITING, EXPANDING, DONE }

    /**
     * Reads a playlist from, or writes one to, an app-private file. The file holds the time it was
     * saved (ms since the epoch, a long) followed by the playlist, both through Java serialization.
     * A cancel is asked for by writing cancelMode or state; a load then stops at its next chance.
     */
    static class PlaylistLoader {
        enum CancelMode { NONE, CANCEL, CANCEL_REQUESTED, CANCELLED }

        enum LoaderState { ACTIVE, CANCELLED }

        volatile CancelMode cancelMode = CancelMode.NONE;
        volatile LoaderState state = LoaderState.ACTIVE;
        /** When the loaded file was saved, or this loader last saved. */
        long timestamp;
        private volatile Step step = Step.PENDING;
        private Playlist playlist;

        /** A loader that reads. */
        PlaylistLoader() {
        }

        /** A loader that writes the given playlist. */
        PlaylistLoader(final Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the named file. An empty file, or a cancel before reading, leaves no playlist.
         *
         * @throws java.io.FileNotFoundException when there is no such file
         * @throws IOException when the file can't be read as a playlist
         */
        void load(final Context context, final String filename) throws IOException {
            step = Step.READING;
            try (InputStream file = context.openFileInput(filename)) {
                if (file.available() > 0 && !isCancelled()) {
                    final ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(file));
                    setSaveTime(in.readLong());
                    playlist = (Playlist) in.readObject();
                }
            } catch (final ClassNotFoundException e) {
                throw new IOException(e);
            } finally {
                step = Step.DONE;
            }
        }

        /** Writes the playlist to the named file, stamped with the time now. */
        void save(final Context context, final String filename) throws IOException {
            step = Step.WRITING;
            try (ObjectOutputStream out = new ObjectOutputStream(
                    new BufferedOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                final long now = System.currentTimeMillis();
                out.writeLong(now);
                out.writeObject(playlist);
                setSaveTime(now);
            } finally {
                step = Step.DONE;
            }
        }

        private void setSaveTime(final long millis) {
            timestamp = millis;
        }

        /** The playlist read, or the one given to write. */
        Playlist getPlaylist(final Context context) {
            return playlist;
        }

        boolean isCancelled() {
            return cancelMode != CancelMode.NONE || state == LoaderState.CANCELLED;
        }

        /** True when there is no playlist: nothing was read, or the file was empty. */
        boolean hasFailed() {
            return playlist == null;
        }

        boolean isPending() {
            return step == Step.PENDING;
        }

        boolean isRunning() {
            return isLoading() || isSaving();
        }

        boolean isLoading() {
            return step == Step.READING;
        }

        boolean isSaving() {
            return step == Step.WRITING;
        }
    }

    /**
     * Makes the expanded form of a playlist: its id, title and the metadata that the caller copies
     * onto these fields, with one track added for each entry of the resource arrays.
     */
    static class PlaylistExpander extends Playlist {
        private static final long serialVersionUID = 1L;

        private volatile boolean cancelled;
        private volatile Step step = Step.PENDING;

        /** Takes the display name as both the title and the name. */
        PlaylistExpander(final String id, final String title) {
            this.id = id;
            this.title = title;
            this.name = title;
        }

        /** Starts from the given tracks; the resource arrays add to them. */
        PlaylistExpander(final String id, final List<AudioItem> tracks) {
            this.id = id;
            this.tracks.addAll(tracks);
        }

        /** Adds one track per entry of the four parallel arrays; a cancel stops the adding. */
        PlaylistExpander addTracks(final String[] files, final String[] titles, final String[] descriptions,
                final String[] trackTypes) {
            step = Step.EXPANDING;
            for (int i = 0; i < files.length && !cancelled; i++) {
                final AudioItem item = new AudioItem();
                item.uri = item.url = item.location = item.source = files[i];
                item.fileName = files[i].substring(files[i].lastIndexOf('/') + 1);
                item.title = titles[i];
                item.description = descriptions[i];
                item.trackType = trackTypes[i];
                tracks.add(item);
            }
            return this;
        }

        /** The expanded playlist: a plain Playlist holding every field of this one. */
        Playlist build() {
            final Playlist playlist = new Playlist();
            try {
                for (final Field field : Playlist.class.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.set(playlist, field.get(this));
                    }
                }
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            playlist.tracks = new ArrayList<>(tracks);
            step = Step.DONE;
            return playlist;
        }

        /** Cancels for good: isCancelled stays true. */
        void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        boolean isPending() {
            return step == Step.PENDING;
        }

        boolean isRunning() {
            return step == Step.EXPANDING;
        }
    }
}
