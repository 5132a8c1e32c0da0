// Stand-in for com.amap.api.navi.model.AMapNaviCameraInfo of AMap's navigation SDK,
// the road camera that updateCameraInfo carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
}
