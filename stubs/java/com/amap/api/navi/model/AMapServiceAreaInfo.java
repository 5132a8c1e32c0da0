// Stand-in for com.amap.api.navi.model.AMapServiceAreaInfo of AMap's navigation SDK,
// the service area that onServiceAreaUpdate carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
}
