package com.amap.api.navi.widget;

import android.os.Message;
import android.view.MotionEvent;

import com.amap.api.maps.model.Poi;

final class MapDelegate$4 implements Runnable {
  final MapDelegate this$0;
  final MotionEvent val$a;

  MapDelegate$4(final MapDelegate owner, final MotionEvent event) {
    this.this$0 = owner;
    this.val$a = event;
  }

  @Override
  public final void run() {
    try {
      final Message message = Message.obtain();
      // Coordinates are truncated to int. A found POI is sent to handler i as message 20 only when
      // A is set. Every other case passes the raw event to access$2900.
      final Poi poi = MapDelegate.access$2700(this.this$0, (int)this.val$a.getX(), (int)this.val$a.getY());
      if (this.this$0.A != null) {
        if (poi != null) {
          message.what = 20;
          message.obj = poi;
          this.this$0.i.sendMessage(message);
        }
        else {
          MapDelegate.access$2900(this.this$0, this.val$a);
        }
      }
      else {
        MapDelegate.access$2900(this.this$0, this.val$a);
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
