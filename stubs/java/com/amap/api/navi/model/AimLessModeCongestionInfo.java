// Stand-in for com.amap.api.navi.model.AimLessModeCongestionInfo of AMap's navigation SDK,
// the congestion in cruise mode that updateAimlessModeCongestionInfo carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
