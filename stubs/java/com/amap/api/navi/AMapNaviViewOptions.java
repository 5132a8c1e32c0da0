// Stand-in for com.amap.api.navi.AMapNaviViewOptions of AMap's navigation SDK: the view settings that
// MapNavigationActivity sets, accepted; the plain AMapNaviView stand-in draws nothing.
package com.amap.api.navi;

public class AMapNaviViewOptions {

    public void setLayoutVisible(boolean visible) {
    }

    public void setSettingMenuEnabled(Boolean enabled) {
    }

    public void setNaviNight(boolean night) {
    }
}
