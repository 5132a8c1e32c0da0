package com.amap.api.navi.widget;

final class MapDelegate$43 implements Runnable {
  final MapDelegate delegate;
  final int engineId;

  MapDelegate$43(final MapDelegate owner, final int engineId) {
    this.delegate = owner;
    this.engineId = engineId;
  }

  @Override
  public final void run() {
    try {
      // Queued messages for this engine id are cleared before 4001 is set to 1.
      this.delegate.engine.clearAllMessages(this.engineId);
      this.delegate.engine.setParamater(this.engineId, 4001, 1, 0, 0, 0);
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
