// Stand-in for com.amap.api.navi.model.AimLessModeStat of AMap's navigation SDK,
// the cruise statistics that updateAimlessModeStatistics carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AimLessModeStat {
}
