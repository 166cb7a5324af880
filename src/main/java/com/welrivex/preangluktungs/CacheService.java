package com.welrivex.preangluktungs;

/**
 * A service that keeps a cache of downloaded audio files.
 */
interface CacheService {

    /**
     * Told each time the state of a cached item changes.
     */
    interface StatusListener {
        /**
         * @param uri the item's key.
         * @param state the item's new state.
         */
        void setItemState(String uri, CacheItem.State state);
    }
}
