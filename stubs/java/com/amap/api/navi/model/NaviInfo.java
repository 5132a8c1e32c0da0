// Stand-in for com.amap.api.navi.model.NaviInfo of AMap's navigation SDK,
// the guidance information that onNaviInfoUpdate carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class NaviInfo {
}
