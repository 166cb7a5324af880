package com.welrivex.preangluktungs;

final class Audioplayer_1577197160_2871569c2c$18
    implements Runnable
{

    final AudioItem item;
    final Audioplayer_1577197160_2871569c2c activity;

    Audioplayer_1577197160_2871569c2c$18(Audioplayer_1577197160_2871569c2c activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Fallback that shows dialog 2 with only the title and path, the same as a null result in
        // the TrackInfoCallback.
        activity.removeDialog(3);
        Audioplayer_1577197160_2871569c2c.finishTrackInfoRequest(activity);
        // Here the dialog is prepared before the fields are set.
        Audioplayer_1577197160_2871569c2c.prepareTrackInfoDialog(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoComment = "";
        activity.infoExtra = "";
        activity.infoPath = item.path;
        Audioplayer_1577197160_2871569c2c.applyTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
