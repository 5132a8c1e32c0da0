package com.amap.api.navi.widget;

import android.os.Message;
import android.view.MotionEvent;

final class MapDelegate$5 implements Runnable {
  final MapDelegate val$b;
  final MotionEvent val$a;

  MapDelegate$5(final MapDelegate owner, final MotionEvent event) {
    this.val$b = owner;
    this.val$a = event;
  }

  @Override
  public final void run() {
    // Sends the touch point as message 19 on handler i. x and y are truncated to int to fit arg1
    // and arg2.
    final Message message = Message.obtain();
    message.what = 19;
    message.arg1 = (int)this.val$a.getX();
    message.arg2 = (int)this.val$a.getY();
    this.val$b.i.sendMessage(message);
  }
}
