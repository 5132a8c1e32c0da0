package com.amap.api.navi.widget;

final class MapDelegate$7 implements Runnable {
  final MapDelegate this$0;
  final DoneCallback val$a;

  MapDelegate$7(final MapDelegate owner, final DoneCallback callback) {
    this.this$0 = owner;
    this.val$a = callback;
  }

  @Override
  public final void run() {
    // Does nothing while aa is true. Otherwise the callback still runs if reapplying d throws.
    if (!this.this$0.aa) {
      try {
        if (this.this$0.d != null) {
          this.this$0.setIndoorBuildingInfo(this.this$0.d);
        }
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
      this.val$a.a();
    }
  }
}
