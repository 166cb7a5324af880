package com.welrivex.preangluktungs;

final class Audioplayer_1577196222_0acacae8fb$18
  implements Runnable
{
  final Audioplayer_1577196222_0acacae8fb audioplayer;
  final AudioItem item;
  
  Audioplayer_1577196222_0acacae8fb$18(Audioplayer_1577196222_0acacae8fb paramAudioplayer_1577196222_0acacae8fb, AudioItem paramAudioItem)
  {
    audioplayer = paramAudioplayer_1577196222_0acacae8fb;
    item = paramAudioItem;
  }
  
  @Override
  public final void run()
  {
    // Same end state as a null track info, except that access$5500 runs before the fields are set.
    audioplayer.removeDialog(3);
    Audioplayer_1577196222_0acacae8fb.access$5300(audioplayer);
    Audioplayer_1577196222_0acacae8fb.access$5500(audioplayer);
    audioplayer.trackTitle = item.title;
    audioplayer.trackArtist = "";
    audioplayer.trackAlbum = "";
    audioplayer.trackYear = "";
    audioplayer.trackComment = "";
    // Only the item's title and URL are kept. Every other field is blanked.
    audioplayer.trackUrl = item.url;
    Audioplayer_1577196222_0acacae8fb.access$5100(audioplayer);
    audioplayer.showingTrackInfo = true;
    audioplayer.showDialog(2);
  }
}
