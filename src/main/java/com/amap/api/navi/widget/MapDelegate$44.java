package com.amap.api.navi.widget;

final class MapDelegate$44 implements Runnable {
  final MapDelegate this$0;
  final int val$a;

  MapDelegate$44(final MapDelegate owner, final int id) {
    this.this$0 = owner;
    this.val$a = id;
  }

  @Override
  public final void run() {
    try {
      // Sets 4001 back to 0 without clearing queued messages. Errors are printed and swallowed.
      this.this$0.f.setParamater(this.val$a, 4001, 0, 0, 0, 0);
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
