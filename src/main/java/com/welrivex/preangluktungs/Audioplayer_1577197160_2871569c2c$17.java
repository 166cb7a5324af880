package com.welrivex.preangluktungs;

final class Audioplayer_1577197160_2871569c2c$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1577197160_2871569c2c activity;
    
    Audioplayer_1577197160_2871569c2c$17(Audioplayer_1577197160_2871569c2c activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed and the request finished before any field is set, for both a null
        // and a non-null result.
        activity.removeDialog(3);
        Audioplayer_1577197160_2871569c2c.finishTrackInfoRequest(activity);
        activity.infoTitle = item.title;
        // A null result clears artist, album and comment so values from an earlier track are not
        // shown.
        if(trackInfo != null)
        {
            activity.infoArtist = trackInfo.artist;
            activity.infoAlbum = trackInfo.album;
            activity.infoComment = trackInfo.comment;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoComment = "";
        }
        activity.infoExtra = "";
        activity.infoPath = item.path;
        Audioplayer_1577197160_2871569c2c.applyTrackInfo(activity);
        activity.showingTrackInfo = true;
        // Prepared after applyTrackInfo and before dialog 2 is shown.
        Audioplayer_1577197160_2871569c2c.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
