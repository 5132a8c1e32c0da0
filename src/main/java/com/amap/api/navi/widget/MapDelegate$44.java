/*
 * Sets engine parameter 4001 to 0 for the stored engine id. Any Throwable, including one from a
 * null engine, is printed and swallowed.
 */
package com.amap.api.navi.widget;

final class MapDelegate$44 implements Runnable {
  final MapDelegate delegate;
  final int engineId;

  MapDelegate$44(final MapDelegate owner, final int engineId) {
    this.delegate = owner;
    this.engineId = engineId;
  }

  @Override
  public final void run() {
    try {
      this.delegate.engine.setParamater(this.engineId, 4001, 0, 0, 0, 0);
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
