package com.amap.api.navi.widget;

/**
 * Stand-in for AMap's internal callback, run by the map delegate (MapDelegate$7) when it is done.
 */
public interface DoneCallback {
  void onDone();
}
