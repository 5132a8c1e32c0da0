package com.amap.api.navi.widget;

/**
 * Stand-in for AMap's internal callback "dt", run by the map delegate (hi$7) when it is done.
 */
public interface dt {
  void a();
}
