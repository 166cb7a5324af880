package com.welrivex.preangluktungs;

final class  Audioplayer_1577197112_51599c58fa$17 implements TrackInfoCallback {
  final   Audioplayer_1577197112_51599c58fa this$0;
  final AudioItem audioItem;
  
  Audioplayer_1577197112_51599c58fa$17( Audioplayer_1577197112_51599c58fa this$0,  AudioItem paramAudioItem)
  {
    this.this$0 = this$0;
    audioItem = paramAudioItem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is dismissed before dialog 2 is shown with the collected fields.
    this$0.removeDialog(3);
    Audioplayer_1577197112_51599c58fa.access$5300(this$0);
    this$0.trackInfoTitle = audioItem.title;
    // A null result becomes empty strings, so the fields never keep values from a previous track.
    if (trackInfo != null)
    {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoComment = "";
    this$0.trackInfoPath = audioItem.path;
    Audioplayer_1577197112_51599c58fa.access$5100(this$0);
    // Set before dialog 2 is shown.
    this$0.trackInfoReady = true;
    Audioplayer_1577197112_51599c58fa.access$5500(this$0);
    this$0.showDialog(2);
  }
}
