package com.welrivex.preangluktungs;

/**
 * Fills the outer activity's track fields for one item, closes dialog 3 and opens dialog 2.
 */
final class Audioplayer_1577196913_f1a55886ae$17
implements TrackInfoCallback
{
  final Audioplayer_1577196913_f1a55886ae this$0;
  final AudioItem val$item;

  Audioplayer_1577196913_f1a55886ae$17(Audioplayer_1577196913_f1a55886ae paramAudioplayer_1577196913_f1a55886ae, AudioItem paramAudioItem)
  {
    this$0 = paramAudioplayer_1577196913_f1a55886ae;
    val$item = paramAudioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this$0.removeDialog(3);
    Audioplayer_1577196913_f1a55886ae.access$5300(this$0);
    this$0.trackTitle = val$item.title;
    // With no info, artist, album and genre are blanked so values from the previous track are not
    // shown.
    if (paramTrackInfo != null)
    {
      this$0.trackArtist = paramTrackInfo.artist;
      this$0.trackAlbum = paramTrackInfo.album;
      this$0.trackGenre = paramTrackInfo.genre;
    }
    else
    {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackGenre = "";
    }
    this$0.trackComment = "";
    this$0.trackSource = val$item.source;
    Audioplayer_1577196913_f1a55886ae.access$5100(this$0);
    this$0.trackInfoLoaded = true;
    Audioplayer_1577196913_f1a55886ae.access$5500(this$0);
    this$0.showDialog(2);
  }
}
