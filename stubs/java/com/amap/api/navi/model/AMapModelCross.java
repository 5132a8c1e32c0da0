// Stand-in for com.amap.api.navi.model.AMapModelCross of AMap's navigation SDK,
// the 3D junction model that showModeCross carries,
// named only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.amap.api.navi.model;

public class AMapModelCross {
}
