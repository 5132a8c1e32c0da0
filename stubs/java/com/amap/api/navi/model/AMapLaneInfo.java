// Stand-in for com.amap.api.navi.model.AMapLaneInfo of AMap's navigation SDK,
// the lane information that showLaneInfo carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
