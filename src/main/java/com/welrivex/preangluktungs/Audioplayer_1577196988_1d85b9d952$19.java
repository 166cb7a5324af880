package com.welrivex.preangluktungs;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast saying track info is unavailable.
 */
final class Audioplayer_1577196988_1d85b9d952$19
  implements Runnable
{
  final Audioplayer_1577196988_1d85b9d952 owner;
  
  Audioplayer_1577196988_1d85b9d952$19(Audioplayer_1577196988_1d85b9d952 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
