package com.amap.api.navi.widget;

import android.os.Message;
import android.view.MotionEvent;

import com.amap.api.maps.model.Poi;

final class ReportPoiClick implements Runnable {
  final MapDelegate delegate;
  final MotionEvent event;

  ReportPoiClick(final MapDelegate owner, final MotionEvent event) {
    this.delegate = owner;
    this.event = event;
  }

  @Override
  public final void run() {
    try {
      final Message message = Message.obtain();
      // Coordinates are truncated to int. A found POI is sent to the handler as message 20 only when
      // poiClickListener is set. Every other case passes the raw event to access$2900.
      final Poi poi = MapDelegate.getPoiAt(this.delegate, (int)this.event.getX(), (int)this.event.getY());
      if (this.delegate.poiClickListener != null) {
        if (poi != null) {
          message.what = 20;
          message.obj = poi;
          this.delegate.handler.sendMessage(message);
        }
        else {
          MapDelegate.access$2900(this.delegate, this.event);
        }
      }
      else {
        MapDelegate.access$2900(this.delegate, this.event);
      }
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
