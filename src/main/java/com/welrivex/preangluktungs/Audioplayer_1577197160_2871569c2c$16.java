package com.welrivex.preangluktungs;

/**
 * Download listener bound to one item; track data goes to the activity, and all other status codes
 * leave downloadMessage unchanged.
 */
final class Audioplayer_1577197160_2871569c2c$16 implements TrackDownloader.DownloadListener {
    final AudioItem item;
    final Audioplayer_1577197160_2871569c2c activity;
    
    Audioplayer_1577197160_2871569c2c$16(Audioplayer_1577197160_2871569c2c activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackData(TrackData trackData)
    {
        Audioplayer_1577197160_2871569c2c.handleTrackData(activity, item, trackData);
    }

    @Override
    public final void onStatus(String message, int code)
    {
        // only these two codes carry a message to keep
        if(code == -3 || code == -1)
            activity.downloadMessage = message;
    }
}
