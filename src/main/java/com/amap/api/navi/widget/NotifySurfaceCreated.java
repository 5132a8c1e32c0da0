package com.amap.api.navi.widget;

final class MapDelegate$19 implements Runnable {
  final MapDelegate this$0;
  final int val$a;

  MapDelegate$19(final MapDelegate owner) {
    this.this$0 = owner;
    this.val$a = 1;
  }

  @Override
  public final void run() {
    // val$a is always 1. The callback is skipped while Y is null.
    if (this.this$0.Y != null) {
      this.this$0.Y.onSurfaceCreated(this.val$a);
    }
  }
}
