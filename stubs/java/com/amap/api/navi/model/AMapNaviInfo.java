// Stand-in for com.amap.api.navi.model.AMapNaviInfo of AMap's navigation SDK,
// the guidance information that onNaviInfoUpdated carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
