package com.amap.api.navi.widget;

final class MapDelegate$8 implements Runnable {
  final MapDelegate delegate;
  final int engineId;

  MapDelegate$8(final MapDelegate owner, final int engineId) {
    this.delegate = owner;
    this.engineId = engineId;
  }

  @Override
  public final void run() {
    // Runs only while aN is true and engine is set. Sets 2014 to 0.
    if (this.delegate.aN && this.delegate.engine != null) {
      this.delegate.engine.setParamater(this.engineId, 2014, 0, 0, 0, 0);
    }
  }
}
