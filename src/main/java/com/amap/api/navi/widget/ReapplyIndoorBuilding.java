package com.amap.api.navi.widget;

final class ReapplyIndoorBuilding implements Runnable {
  final MapDelegate delegate;
  final DoneCallback callback;

  ReapplyIndoorBuilding(final MapDelegate owner, final DoneCallback callback) {
    this.delegate = owner;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Does nothing while aa is true. Otherwise the callback still runs if reapplying
    // indoorBuildingInfo throws.
    if (!this.delegate.aa) {
      try {
        if (this.delegate.indoorBuildingInfo != null) {
          this.delegate.setIndoorBuildingInfo(this.delegate.indoorBuildingInfo);
        }
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
      this.callback.onDone();
    }
  }
}
