// Stand-in for com.amap.api.navi.model.AMapNaviLocation of AMap's navigation SDK,
// the engine position that onLocationChange carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
