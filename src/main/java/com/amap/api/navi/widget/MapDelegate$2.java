package com.amap.api.navi.widget;

final class MapDelegate$2 implements Runnable {
  final MapDelegate delegate;

  MapDelegate$2(final MapDelegate owner) {
    this.delegate = owner;
  }

  @Override
  public final void run() {
    // Holds no state and only forwards to MapDelegate.access$5300 for the owner.
    MapDelegate.access$5300(this.delegate);
  }
}
