package com.amap.api.navi.widget;

final class hi$7 implements Runnable {
  final hi this$0;
  final dt val$a;

  hi$7(final hi owner, final dt callback) {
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
