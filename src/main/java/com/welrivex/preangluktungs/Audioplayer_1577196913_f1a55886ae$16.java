package com.welrivex.preangluktungs;

/**
 * Download listener bound to one item. Results go to the outer activity together with that item.
 */
final class Audioplayer_1577196913_f1a55886ae$16
implements Downloader.DownloadListener
{
  final Audioplayer_1577196913_f1a55886ae this$0;
  final AudioItem val$item;

  Audioplayer_1577196913_f1a55886ae$16(Audioplayer_1577196913_f1a55886ae paramAudioplayer_1577196913_f1a55886ae, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1577196913_f1a55886ae;
    val$item = paramAudioItem;
  }

  @Override
  public final void onResult(LoadResult paramLoadResult)
  {
    Audioplayer_1577196913_f1a55886ae.access$3300(this$0, val$item, paramLoadResult);
  }

  @Override
  public final void onStatus(String paramString, int paramInt)
  {
    // Only status codes -3 and -1 keep the message. All other codes are ignored.
    if ((paramInt == -3) || (paramInt == -1)) {
      this$0.downloadErrorMessage = paramString;
    }
  }
}
