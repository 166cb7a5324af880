package com.welrivex.preangluktungs;

/**
 * Used when no track info is available: takes title and source from the item and blanks every
 * other field. Unlike the info callback, access$5500 runs here before the fields are filled.
 */
final class Audioplayer_1577196913_f1a55886ae$18
implements Runnable
{
  final Audioplayer_1577196913_f1a55886ae this$0;
  final AudioItem val$item;

  Audioplayer_1577196913_f1a55886ae$18(Audioplayer_1577196913_f1a55886ae paramAudioplayer_1577196913_f1a55886ae, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1577196913_f1a55886ae;
    val$item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1577196913_f1a55886ae.access$5300(this$0);
    Audioplayer_1577196913_f1a55886ae.access$5500(this$0);
    this$0.trackTitle = val$item.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.trackComment = "";
    this$0.trackSource = val$item.source;
    Audioplayer_1577196913_f1a55886ae.access$5100(this$0);
    this$0.trackInfoLoaded = true;
    this$0.showDialog(2);
  }
}
