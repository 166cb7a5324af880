package com.welrivex.preangluktungs;

final class Audioplayer_1577196222_0acacae8fb$16
  implements Downloader.DownloadListener
{
  final Audioplayer_1577196222_0acacae8fb audioplayer;
  final AudioItem item;
  
  Audioplayer_1577196222_0acacae8fb$16(Audioplayer_1577196222_0acacae8fb paramAudioplayer_1577196222_0acacae8fb, AudioItem paramAudioItem)
  {
    audioplayer = paramAudioplayer_1577196222_0acacae8fb;
    item = paramAudioItem;
  }
  
  @Override
  public final void onLoaded(LoadResult paramLoadResult)
  {
    // Passes the captured item along with the load result to access$3300.
    Audioplayer_1577196222_0acacae8fb.access$3300(audioplayer, item, paramLoadResult);
  }
  
  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 store the message in errorMessage. All other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1)) {
      audioplayer.errorMessage = paramString;
    }
  }
}
