package com.amap.api.navi.widget;

final class MapDelegate$43 implements Runnable {
  final MapDelegate this$0;
  final int val$a;

  MapDelegate$43(final MapDelegate owner, final int id) {
    this.this$0 = owner;
    this.val$a = id;
  }

  @Override
  public final void run() {
    try {
      // Queued messages for this id are cleared before 4001 is set to 1.
      this.this$0.f.clearAllMessages(this.val$a);
      this.this$0.f.setParamater(this.val$a, 4001, 1, 0, 0, 0);
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
