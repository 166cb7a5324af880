package com.welrivex.preangluktungs;

import android.widget.Toast;

final class Audioplayer_1577196222_0acacae8fb$19
  implements Runnable
{
  final Audioplayer_1577196222_0acacae8fb audioplayer;
  
  Audioplayer_1577196222_0acacae8fb$19(Audioplayer_1577196222_0acacae8fb paramAudioplayer_1577196222_0acacae8fb)
  {
    audioplayer = paramAudioplayer_1577196222_0acacae8fb;
  }
  
  @Override
  public final void run()
  {
    audioplayer.removeDialog(3);
    // Dialog 3 is removed first. The 1 is Toast.LENGTH_LONG.
    Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
  }
}
