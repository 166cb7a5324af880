package com.welrivex.preangluktungs;

/**
 * Listener for one download. It forwards the result together with the item it was created for.
 */
final class  Audioplayer_1577197112_51599c58fa$16 implements Downloader.DownloadListener {
  final   Audioplayer_1577197112_51599c58fa this$0;
  final AudioItem audioItem;
  
  Audioplayer_1577197112_51599c58fa$16( Audioplayer_1577197112_51599c58fa this$0,  AudioItem paramAudioItem)
  {
    this.this$0 = this$0;
    audioItem = paramAudioItem;
  }
  
  @Override
  public final void onResult(LoadResult result)
  {
    Audioplayer_1577197112_51599c58fa.access$3300(this$0, audioItem, result);
  }
  
  @Override
  public final void onStatus(String message, int status)
  {
    // Remember the message of a failed download
    if ((status == -3) || (status == -1))
    {
      this$0.errorMessage = message;
    }
  }
}
