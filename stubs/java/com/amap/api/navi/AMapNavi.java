package com.amap.api.navi;

import android.content.Context;

/**
 * Stand-in for AMap's navigation engine com.amap.api.navi.AMapNavi. This file holds only what the
 * widget files call (getInstance, getNaviType) and startNavi, which sets the type; the navigation
 * stand-in supplies the whole engine.
 */
public class AMapNavi {
  private static AMapNavi instance;
  private int naviType;

  public static synchronized AMapNavi getInstance(final Context context) {
    if (instance == null) {
      instance = new AMapNavi();
    }
    return instance;
  }

  /** Starts guidance of the given type (1 real, 2 emulated). */
  public boolean startNavi(final int naviType) {
    this.naviType = naviType;
    return true;
  }

  /** Type of the running guidance, 0 before any. */
  public int getNaviType() {
    return naviType;
  }
}
