// Stand-in for com.amap.api.navi.model.AMapNaviCross of AMap's navigation SDK,
// the junction picture that showCross carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AMapNaviCross {
}
