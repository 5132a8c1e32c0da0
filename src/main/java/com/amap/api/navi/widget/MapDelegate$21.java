package com.amap.api.navi.widget;

final class MapDelegate$21 implements Runnable {
  final MapDelegate delegate;
  final int engineId;
  final int val$b;
  final boolean val$c;

  MapDelegate$21(final MapDelegate owner, final int engineId) {
    this.delegate = owner;
    this.engineId = engineId;
    this.val$b = -1;
    this.val$c = false;
  }

  @Override
  public final void run() {
    if (this.delegate.engine != null) {
      // val$b is always -1 and val$c always false, so the fourth argument is always 0. Nothing
      // runs while engine is null.
      this.delegate.engine.setParamater(this.engineId, 2702, this.val$b, this.val$c ? 1 : 0, 0, 0);
    }
  }
}
