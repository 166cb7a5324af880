package com.welrivex.preangluktungs;

/**
 * The track info listener of most player screens.
 */
interface TrackInfoCallback extends TrackInfoListener {
}
