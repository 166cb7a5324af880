package com.welrivex.preangluktungs;

final class Audioplayer_1577196222_0acacae8fb$17
  implements TrackInfoCallback
{
  final Audioplayer_1577196222_0acacae8fb audioplayer;
  final AudioItem item;
  
  Audioplayer_1577196222_0acacae8fb$17(Audioplayer_1577196222_0acacae8fb paramAudioplayer_1577196222_0acacae8fb, AudioItem paramAudioItem)
  {
    audioplayer = paramAudioplayer_1577196222_0acacae8fb;
    item = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    audioplayer.removeDialog(3);
    Audioplayer_1577196222_0acacae8fb.access$5300(audioplayer);
    // Title and URL always come from the item, never from the track info.
    audioplayer.trackTitle = item.title;
    if (paramTrackInfo != null)
    {
      audioplayer.trackArtist = paramTrackInfo.artist;
      audioplayer.trackAlbum = paramTrackInfo.album;
      audioplayer.trackYear = paramTrackInfo.year;
    }
    else
    {
      // A null track info blanks these fields, so values from a previous track are not shown.
      audioplayer.trackArtist = "";
      audioplayer.trackAlbum = "";
      audioplayer.trackYear = "";
    }
    audioplayer.trackComment = "";
    audioplayer.trackUrl = item.url;
    Audioplayer_1577196222_0acacae8fb.access$5100(audioplayer);
    // Set before showDialog(2) is called.
    audioplayer.showingTrackInfo = true;
    Audioplayer_1577196222_0acacae8fb.access$5500(audioplayer);
    audioplayer.showDialog(2);
  }
}
