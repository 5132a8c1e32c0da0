// Stand-in for com.amap.api.navi.model.AMapNaviTrafficFacilityInfo of AMap's navigation SDK,
// the traffic facility that OnUpdateTrafficFacility carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
