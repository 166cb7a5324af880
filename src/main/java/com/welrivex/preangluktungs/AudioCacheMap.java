package com.welrivex.preangluktungs;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache items of one cache file, by URI. It holds at most size items: adding one more drops
 * the oldest, deleting its file if it was stored. The methods are synchronized, because the
 * helper services read and write maps on their own threads.
 */
class AudioCacheMap {

    /**
     * Told when the map has deleted the file of an item it dropped.
     */
    interface DeleteCallback {
        void onFileDeleted(String uri, String path, boolean success);
    }

    /** A map that holds nothing. */
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /** The folder that downloaded files go to; AudioCacheService sets it when it is created. */
    static String directory = "";

    CacheService.StatusListener statusListener;
    DeleteCallback deleteCallback;

    private final int maxSize;
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>() {
        @Override
        protected boolean removeEldestEntry(final Map.Entry<String, CacheItem> eldest) {
            if (size() <= maxSize) return false;
            final CacheItem item = eldest.getValue();
            if (item.stored) {
                final boolean deleted = new File(item.path).delete();
                if (deleteCallback != null) deleteCallback.onFileDeleted(eldest.getKey(), item.path, deleted);
            }
            return true;
        }
    };

    AudioCacheMap(final int size, final DeleteCallback deleteCallback) {
        this.maxSize = size;
        this.deleteCallback = deleteCallback;
    }

    /** The item of uri, added if it is new. */
    private CacheItem item(final String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(uri, item);
        }
        return item;
    }

    synchronized boolean hasItem(final String uri) {
        return items.containsKey(uri);
    }

    /** The item of uri, or an empty item if there is none. */
    synchronized CacheItem getItem(final String uri) {
        final CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    synchronized CacheItem.State getState(final String uri) {
        return getItem(uri).state;
    }

    /** Sets the state and tells the status listener if it changed. */
    synchronized void setItemState(final String uri, final CacheItem.State state) {
        final CacheItem item = item(uri);
        if (item.state != state) {
            item.state = state;
            if (statusListener != null) statusListener.setItemState(uri, state);
        }
    }

    synchronized void setItemSize(final String uri, final int size) {
        item(uri).size = size;
    }

    synchronized void setItemSizeAndState(final String uri, final int size, final CacheItem.State state) {
        setItemSize(uri, size);
        setItemState(uri, state);
    }

    synchronized boolean isStored(final String uri) {
        return getItem(uri).stored;
    }

    synchronized void setStored(final String uri, final boolean stored) {
        item(uri).stored = stored;
    }

    synchronized String getFilePath(final String uri) {
        return getItem(uri).path;
    }

    synchronized void setFilePath(final String uri, final String path) {
        item(uri).path = path;
    }

    /**
     * Marks uri as stored and downloaded to path, telling no listener: used for a cache file that
     * is not the current one.
     */
    synchronized void setDownloaded(final String uri, final String path) {
        final CacheItem item = item(uri);
        item.stored = true;
        item.path = path;
        item.state = CacheItem.State.DOWNLOADED;
    }

    /** The name of the file of uri, or "". */
    synchronized String getFileName(final String uri) {
        return new File(getFilePath(uri)).getName();
    }

    String getDirectory() {
        return directory;
    }

    /**
     * A new path in the directory for the file of uri: a hash of the URI, then its last segment.
     */
    String createFilePath(final String uri) {
        final String last = Uri.parse(uri).getLastPathSegment();
        final String name = String.format("%08x_%s", uri.hashCode(), last != null ? last : "");
        return new File(getDirectory(), name.replaceAll("[^A-Za-z0-9._-]", "_")).getPath();
    }

    /**
     * Copies the items of other into this map; where both hold a URI, other's values win.
     */
    synchronized void merge(final AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                final CacheItem from = entry.getValue();
                final CacheItem to = item(entry.getKey());
                to.state = from.state;
                to.size = from.size;
                to.stored = from.stored;
                to.path = from.path;
            }
        }
    }

    /**
     * Writes one line per item: URI, state, size, stored flag and path, separated by tabs.
     */
    synchronized void write(final OutputStream out) throws IOException {
        final Writer writer = new OutputStreamWriter(out, "UTF-8");
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            final CacheItem item = entry.getValue();
            writer.write(entry.getKey() + "\t" + item.state.name() + "\t" + item.size + "\t" + item.stored + "\t" + item.path + "\n");
        }
        writer.flush();
    }

    /**
     * Reads what write wrote into a new map of the default size.
     */
    static AudioCacheMap read(final InputStream in) throws IOException {
        final AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultSize(), null);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            final String[] fields = line.split("\t", -1);
            try {
                final CacheItem item = map.item(fields[0]);
                item.state = CacheItem.State.valueOf(fields[1]);
                item.size = Integer.parseInt(fields[2]);
                item.stored = Boolean.parseBoolean(fields[3]);
                item.path = fields[4];
            }
            catch (RuntimeException e) {
                throw new IOException("Bad cache line: " + line, e);
            }
        }
        return map;
    }
}
