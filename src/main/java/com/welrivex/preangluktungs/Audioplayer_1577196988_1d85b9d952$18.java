package com.welrivex.preangluktungs;

/**
 * Opens the same dialog without track info: only title and path are filled, and every other field
 * is empty.
 */
final class Audioplayer_1577196988_1d85b9d952$18
  implements Runnable
{
  final Audioplayer_1577196988_1d85b9d952 owner;
  final AudioItem item;
  
  Audioplayer_1577196988_1d85b9d952$18(Audioplayer_1577196988_1d85b9d952 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Audioplayer_1577196988_1d85b9d952.access$5300(owner);
    // Runs here before the fields are set, whereas the callback runs it afterwards.
    Audioplayer_1577196988_1d85b9d952.access$5500(owner);
    owner.dialogTitle = item.title;
    owner.dialogArtist = "";
    owner.dialogAlbum = "";
    owner.dialogGenre = "";
    owner.dialogComment = "";
    owner.dialogPath = item.path;
    Audioplayer_1577196988_1d85b9d952.access$5100(owner);
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }
}
