package com.welrivex.preangluktungs;

/**
 * Fills the owner's dialog fields for one item, then shows dialog 2.
 */
final class Audioplayer_1577196988_1d85b9d952$17
  implements TrackInfoCallback
{
  final Audioplayer_1577196988_1d85b9d952 owner;
  final AudioItem item;
  
  Audioplayer_1577196988_1d85b9d952$17(Audioplayer_1577196988_1d85b9d952 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo pTrackInfo)
  {
    owner.removeDialog(3);
    Audioplayer_1577196988_1d85b9d952.access$5300(owner);
    owner.dialogTitle = item.title;
    // A null TrackInfo still opens the dialog with empty artist, album and genre. Title and path
    // always come from the item.
    if (pTrackInfo != null)
    {
      owner.dialogArtist = pTrackInfo.artist;
      owner.dialogAlbum = pTrackInfo.album;
      owner.dialogGenre = pTrackInfo.genre;
    }
    else
    {
      owner.dialogArtist = "";
      owner.dialogAlbum = "";
      owner.dialogGenre = "";
    }
    owner.dialogComment = "";
    owner.dialogPath = item.path;
    Audioplayer_1577196988_1d85b9d952.access$5100(owner);
    owner.showingTrackInfo = true;
    Audioplayer_1577196988_1d85b9d952.access$5500(owner);
    // All fields are set before this call, so the dialog opens with this item's values.
    owner.showDialog(2);
  }
}
