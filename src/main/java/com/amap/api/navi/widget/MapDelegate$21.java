package com.amap.api.navi.widget;

final class MapDelegate$21 implements Runnable {
  final MapDelegate this$0;
  final int val$a;
  final int val$b;
  final boolean val$c;

  MapDelegate$21(final MapDelegate owner, final int value) {
    this.this$0 = owner;
    this.val$a = value;
    this.val$b = -1;
    this.val$c = false;
  }

  @Override
  public final void run() {
    if (this.this$0.f != null) {
      // val$b is always -1 and val$c always false, so the fourth argument is always 0. Nothing
      // runs while f is null.
      this.this$0.f.setParamater(this.val$a, 2702, this.val$b, this.val$c ? 1 : 0, 0, 0);
    }
  }
}
