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

        /** The files name the cancelled state both LoaderState.CANCELLED and State.CANCELLED. */
        interface State {
            LoaderState CANCELLED = LoaderState.CANCELLED;
        }

        volatile CancelMode cancelMode = CancelMode.NONE;
        volatile LoaderState state = LoaderState.ACTIVE;
        /** When the loaded file was saved, or this loader last saved; the files use all these names. */
        long timestamp, lastModified, timestampMillis, creationTimeMillis, lastSavedMillis, savedTimeMillis;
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

        void read(final Context context, final String filename) throws IOException {
            load(context, filename);
        }

        void open(final Context context, final String filename) throws IOException {
            load(context, filename);
        }

        void prepare(final Context context, final String filename) throws IOException {
            load(context, filename);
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

        void write(final Context context, final String filename) throws IOException {
            save(context, filename);
        }

        private void setSaveTime(final long millis) {
            timestamp = lastModified = timestampMillis = creationTimeMillis = lastSavedMillis = savedTimeMillis = millis;
        }

        /** The playlist read, or the one given to write. */
        Playlist getPlaylist(final Context context) {
            return playlist;
        }

        Playlist toPlaylist(final Context context) {
            return getPlaylist(context);
        }

        Playlist createPlaylist(final Context context) {
            return getPlaylist(context);
        }

        Playlist buildPlaylist(final Context context) {
            return getPlaylist(context);
        }

        Playlist loadPlaylist(final Context context) {
            return getPlaylist(context);
        }

        Playlist readPlaylist(final Context context) {
            return getPlaylist(context);
        }

        Playlist read(final Context context) {
            return getPlaylist(context);
        }

        boolean isCancelled() {
            return cancelMode != CancelMode.NONE || state == LoaderState.CANCELLED;
        }

        /** Asked where the other files ask isCancelled. */
        boolean isReadyToPublish() {
            return isCancelled();
        }

        /** True when there is no playlist: nothing was read, or the file was empty. */
        boolean isEmpty() {
            return playlist == null;
        }

        boolean isFailed() {
            return isEmpty();
        }

        boolean hasFailed() {
            return isEmpty();
        }

        boolean hasError() {
            return isEmpty();
        }

        boolean isAborted() {
            return isEmpty();
        }

        boolean isPending() {
            return step == Step.PENDING;
        }

        boolean isRunning() {
            return isReading() || isWriting();
        }

        boolean isReading() {
            return step == Step.READING;
        }

        boolean isLoading() {
            return isReading();
        }

        boolean isWriting() {
            return step == Step.WRITING;
        }

        boolean isSaving() {
            return isWriting();
        }
    }

    /** The name one file gives the loader. */
    static class PlaylistFile extends PlaylistLoader {
        PlaylistFile() {
        }

        PlaylistFile(final Playlist playlist) {
            super(playlist);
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

        /** Takes the display name, which the files call title or name, under both names. */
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
        PlaylistExpander addItems(final String[] files, final String[] titles, final String[] descriptions,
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

        PlaylistExpander addTracks(final String[] files, final String[] titles, final String[] descriptions,
                final String[] trackTypes) {
            return addItems(files, titles, descriptions, trackTypes);
        }

        PlaylistExpander expand(final String[] files, final String[] titles, final String[] descriptions,
                final String[] trackTypes) {
            return addItems(files, titles, descriptions, trackTypes);
        }

        PlaylistExpander setResources(final String[] files, final String[] titles, final String[] descriptions,
                final String[] trackTypes) {
            return addItems(files, titles, descriptions, trackTypes);
        }

        PlaylistExpander setTracks(final String[] files, final String[] titles, final String[] descriptions,
                final String[] trackTypes) {
            return addItems(files, titles, descriptions, trackTypes);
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

        Playlist toPlaylist() {
            return build();
        }

        Playlist getPlaylist() {
            return build();
        }

        Playlist expand() {
            return build();
        }

        /** Cancels for good: isCancelled stays true. */
        void cancel() {
            cancelled = true;
        }

        void abort() {
            cancel();
        }

        boolean isCancelled() {
            return cancelled;
        }

        /** Asked where the other files ask isCancelled. */
        boolean isReadyToPublish() {
            return isCancelled();
        }

        boolean isPending() {
            return step == Step.PENDING;
        }

        boolean isPreparing() {
            return isPending();
        }

        boolean isRunning() {
            return step == Step.EXPANDING;
        }

        boolean isExpanding() {
            return isRunning();
        }
    }

    /** The name one file gives the expander. */
    static class Builder extends PlaylistExpander {
        private static final long serialVersionUID = 1L;

        Builder(final String id, final String name) {
            super(id, name);
        }
    }
}
