package com.amap.api.navi.widget;

final class hi$2 implements Runnable {
  final hi this$0;

  hi$2(final hi owner) {
    this.this$0 = owner;
  }

  @Override
  public final void run() {
    // Holds no state and only forwards to hi.access$5300 for the owner.
    hi.access$5300(this.this$0);
  }
}
