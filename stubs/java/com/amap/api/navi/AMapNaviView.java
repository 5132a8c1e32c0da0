// Stand-in for com.amap.api.navi.AMapNaviView of AMap's navigation SDK: a plain FrameLayout (no map is
// rendered) with the calls MapNavigationActivity makes on it. The map is locked to the car until the
// user touches it; recoverLockMode locks it again, and both changes go to onLockMap.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private boolean locked = true;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options;
    }

    /** 0: car heading up, 1: north up; with no map drawn there is nothing to turn. */
    public void setNaviMode(int mode) {
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void recoverLockMode() {
        setLocked(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            setLocked(false);
        return true;
    }

    private void setLocked(boolean lock) {
        if (locked != lock) {
            locked = lock;
            if (listener != null)
                listener.onLockMap(lock);
        }
    }
}
