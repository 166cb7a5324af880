package com.welrivex.preangluktungs;

import android.widget.Toast;

final class  Audioplayer_1577197112_51599c58fa$19 implements Runnable {
  final   Audioplayer_1577197112_51599c58fa this$0;
  
  Audioplayer_1577197112_51599c58fa$19( Audioplayer_1577197112_51599c58fa this$0)
  {
    this.this$0 = this$0;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, so it never stays open behind
    // the message.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
