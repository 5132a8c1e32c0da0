package com.amap.api.navi.widget;

final class hi$44 implements Runnable {
  final hi this$0;
  final int val$a;

  hi$44(final hi owner, final int id) {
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
