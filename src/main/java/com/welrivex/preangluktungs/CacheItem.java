package com.welrivex.preangluktungs;

/**
 * One entry of an AudioCacheMap: how far the download of a URI got and where its file is.
 */
class CacheItem {

    /**
     * Where an item stands. READY: known, nothing running.
     */
    enum State { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    State state = State.READY;
    /** Size in bytes, as the caller set it. */
    int size;
    /** True once the file at path holds the whole download. */
    boolean stored;
    /** The file the URI is downloaded to, or "". */
    String path = "";

    /**
     * @return a new item that stands for a URI the cache does not know.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
