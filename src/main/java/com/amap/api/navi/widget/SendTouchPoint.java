package com.amap.api.navi.widget;

import android.os.Message;
import android.view.MotionEvent;

final class SendTouchPoint implements Runnable {
  final MapDelegate delegate;
  final MotionEvent event;

  SendTouchPoint(final MapDelegate owner, final MotionEvent event) {
    this.delegate = owner;
    this.event = event;
  }

  @Override
  public final void run() {
    // Sends the touch point as message 19 on the handler. x and y are truncated to int to fit arg1
    // and arg2.
    final Message message = Message.obtain();
    message.what = 19;
    message.arg1 = (int)this.event.getX();
    message.arg2 = (int)this.event.getY();
    this.delegate.handler.sendMessage(message);
  }
}
