package com.welrivex.preangluktungs;

final class  Audioplayer_1577197112_51599c58fa$18 implements Runnable {
  final   Audioplayer_1577197112_51599c58fa this$0;
  final AudioItem audioItem;
  
  Audioplayer_1577197112_51599c58fa$18( Audioplayer_1577197112_51599c58fa this$0,  AudioItem paramAudioItem)
  {
    this.this$0 = this$0;
    audioItem = paramAudioItem;
  }
  
  /**
   * Fills the same fields as the metadata callback but with empty values, leaving only the item's
   * title and path.
   */
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1577197112_51599c58fa.access$5300(this$0);
    Audioplayer_1577197112_51599c58fa.access$5500(this$0);
    this$0.trackInfoTitle = audioItem.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoComment = "";
    this$0.trackInfoPath = audioItem.path;
    Audioplayer_1577197112_51599c58fa.access$5100(this$0);
    // Set before dialog 2 is shown.
    this$0.trackInfoReady = true;
    this$0.showDialog(2);
  }
}
