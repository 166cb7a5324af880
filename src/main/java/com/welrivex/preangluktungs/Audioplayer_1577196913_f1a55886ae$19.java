package com.welrivex.preangluktungs;

import android.widget.Toast;

/**
 * Failure path: closes dialog 3 and shows a toast; duration 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1577196913_f1a55886ae$19
implements Runnable
{
  final Audioplayer_1577196913_f1a55886ae this$0;

  Audioplayer_1577196913_f1a55886ae$19(Audioplayer_1577196913_f1a55886ae paramAudioplayer_1577196913_f1a55886ae)
  {
    this$0 = paramAudioplayer_1577196913_f1a55886ae;
  }

  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
