// Stand-in for com.amap.api.navi.AMapNaviViewOptions of AMap's navigation SDK: the view settings that
// MapNavigationActivity sets, kept for the plain AMapNaviView stand-in.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    boolean layoutVisible = true;
    boolean settingMenuEnabled;
    boolean naviNight;

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    public void setSettingMenuEnabled(Boolean enabled) {
        settingMenuEnabled = enabled;
    }

    public void setNaviNight(boolean night) {
        naviNight = night;
    }
}
