package com.welrivex.preangluktungs;

/**
 * Download listener tied to one AudioItem; each load result is handed back to the owner together
 * with that item.
 */
final class Audioplayer_1577196988_1d85b9d952$16
  implements Downloader.DownloadListener
{
  final Audioplayer_1577196988_1d85b9d952 owner;
  final AudioItem item;
  
  Audioplayer_1577196988_1d85b9d952$16(Audioplayer_1577196988_1d85b9d952 owner, AudioItem item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(LoadResult result)
  {
    Audioplayer_1577196988_1d85b9d952.access$3300(owner, item, result);
  }
  
  @Override
  public final void onStatus(String value, int code)
  {
    // Only codes -3 and -1 store their message; all other codes are ignored.
    if (code == -3 || code == -1)
      owner.lastStatusMessage = value;
  }
  
}
