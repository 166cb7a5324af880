/*
 * Runnable that replaces the progress display with the track-info dialog for one audio item,
 * filling the activity's track fields from that item.
 */
package com.welrivex.preangluktungs;

final class ShowPlayerRunnable
  implements Runnable
{
    final Audioplayer_1577196731_8bba4b4a7b activity;
    final AudioItem item;
    
    ShowPlayerRunnable(Audioplayer_1577196731_8bba4b4a7b activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1577196731_8bba4b4a7b.dismissProgress(activity);
        // Called before the track fields are set here, the reverse of ItemTrackInfoCallback.
        Audioplayer_1577196731_8bba4b4a7b.prepareDialog(activity);
        activity.trackTitle = item.title;
        // The item supplies only the title and description; artist, album, genre and comment are
        // cleared so no earlier track's values remain in them.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Audioplayer_1577196731_8bba4b4a7b.applyTrackFields(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
