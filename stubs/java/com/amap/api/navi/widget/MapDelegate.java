package com.amap.api.navi.widget;

import android.os.Handler;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.IndoorBuildingInfo;
import com.amap.api.maps.model.Poi;
import com.autonavi.base.ae.gmap.GLMapEngine;

/**
 * Stand-in for the AMap map delegate whose runnables are NotifySurfaceCreated, ReportPoiClick,
 * SendTouchPoint, ReapplyIndoorBuilding and the MapDelegate$N files: only the fields and methods
 * they use. No map is drawn here (a renderer is not rebuilt), so nothing lies under a point.
 */
public class MapDelegate {
  /** Told when the map surface is created. */
  public interface SurfaceListener {
    void onSurfaceCreated(int id);
  }

  SurfaceListener surfaceListener;
  GLMapEngine engine;
  AMap.OnPOIClickListener poiClickListener;
  Handler handler;
  boolean aa;
  boolean aN;
  IndoorBuildingInfo indoorBuildingInfo;

  public void setIndoorBuildingInfo(final IndoorBuildingInfo info) {
    this.indoorBuildingInfo = info;
  }

  static void access$5300(final MapDelegate owner) {
    // nothing to refresh: no map is drawn
  }

  /** The POI drawn at screen point x, y: none, as no map is drawn. */
  static Poi getPoiAt(final MapDelegate owner, final int x, final int y) {
    return null;
  }

  static void access$2900(final MapDelegate owner, final MotionEvent event) {
    // a tap on the map: no map is drawn, nothing to hit
  }
}
