package com.amap.api.navi.widget;

final class NotifySurfaceCreated implements Runnable {
  final MapDelegate delegate;
  final int surfaceId;

  NotifySurfaceCreated(final MapDelegate owner) {
    this.delegate = owner;
    this.surfaceId = 1;
  }

  @Override
  public final void run() {
    // surfaceId is always 1. The callback is skipped while surfaceListener is null.
    if (this.delegate.surfaceListener != null) {
      this.delegate.surfaceListener.onSurfaceCreated(this.surfaceId);
    }
  }
}
