/*
 * Takes the result of a track info lookup for one item and fills the activity's track fields from
 * it: title and description always come from the item, and artist, album and genre from the
 * result. It removes dialog 3 first and shows dialog 2 last, after every field is set.
 */
package com.welrivex.preangluktungs;

final class ItemTrackInfoCallback
  implements TrackInfoListener
{
    final Audioplayer_1577196731_8bba4b4a7b activity;
    final AudioItem item;
    
    ItemTrackInfoCallback(Audioplayer_1577196731_8bba4b4a7b activity, AudioItem audioitem)
    {
        this.activity = activity;
        this.item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1577196731_8bba4b4a7b.dismissProgress(activity);
        activity.trackTitle = item.title;
        // A null result blanks artist, album and genre rather than keeping an earlier track's
        // values.
        if (trackinfo != null)
        {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackDescription = item.description;
        Audioplayer_1577196731_8bba4b4a7b.applyTrackFields(activity);
        activity.showingTrackInfo = true;
        Audioplayer_1577196731_8bba4b4a7b.prepareDialog(activity);
        activity.showDialog(2);
    }
}
