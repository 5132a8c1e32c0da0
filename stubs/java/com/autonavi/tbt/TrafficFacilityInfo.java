// Stand-in for com.autonavi.tbt.TrafficFacilityInfo of AMap's navigation SDK: a traffic facility, named
// only as a callback parameter type of AMapNaviListener; the AMapNavi stand-in never sends one.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
