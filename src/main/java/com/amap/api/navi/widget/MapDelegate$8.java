package com.amap.api.navi.widget;

final class MapDelegate$8 implements Runnable {
  final MapDelegate this$0;
  final int val$a;

  MapDelegate$8(final MapDelegate owner, final int id) {
    this.this$0 = owner;
    this.val$a = id;
  }

  @Override
  public final void run() {
    // Runs only while aN is true and f is set. Sets 2014 to 0.
    if (this.this$0.aN && this.this$0.f != null) {
      this.this$0.f.setParamater(this.val$a, 2014, 0, 0, 0, 0);
    }
  }
}
