// Stand-in for com.amap.api.navi.AMapNavi, AMap's navigation engine (no served version of the navi SDK
// matches this code). It initialises at once, plans a straight line between the points it is given
// (distance from the coordinates, time at a plain average speed) and, on startNavi, gives its spoken
// guidance. Every callback reaches the listeners on the main thread, posted, as from a real engine.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    /** Route failure codes of this stand-in: no start point (it has no position of its own), no end point. */
    private static final int ERROR_NO_START = 1;
    private static final int ERROR_NO_END = 2;
    /** Plain average driving speed for the time estimate: 40 km/h, in m/s. */
    private static final float SPEED = 40 / 3.6f;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private int lastRouteId;
    /** Length of the planned route in metres, -1 while none is planned. */
    private float routeLength = -1;
    private int naviType = -1;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null)
            instance = new AMapNavi();
        return instance;
    }

    /** The engine is ready at once: each listener added hears onInitNaviSuccess. */
    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener))
            return;
        listeners.add(listener);
        handler.post(() -> {
            if (listeners.contains(listener))
                listener.onInitNaviSuccess();
        });
    }

    /** Packs the five route preferences into one strategy value, one bit each, in argument order. */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
                | (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    /** Accepted; the stand-in speaks one guidance text in every mode. */
    public boolean setBroadcastMode(int mode) {
        return true;
    }

    /** From the engine's own position, which this stand-in has none of: the route fails. */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return calculateDriveRoute(null, to, wayPoints, strategy);
    }

    /** A straight line from the first start point through the way points to the first end point. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            final int error = from == null || from.isEmpty() ? ERROR_NO_START : ERROR_NO_END;
            notifyListeners(l -> l.onCalculateRouteFailure(error));
            return false;
        }
        List<NaviLatLng> points = new ArrayList<>();
        points.add(from.get(0));
        if (wayPoints != null)
            points.addAll(wayPoints);
        points.add(to.get(0));
        float length = 0;
        for (int i = 1; i < points.size(); i++)
            length += AMapUtils.calculateLineDistance(latLng(points.get(i - 1)), latLng(points.get(i)));
        routeLength = length;
        final int[] routeIds = {++lastRouteId};
        notifyListeners(l -> l.onCalculateRouteSuccess(routeIds));
        return true;
    }

    /** Starts on the planned route and speaks its length and time; false with no route. */
    public boolean startNavi(final int type) {
        if (routeLength < 0)
            return false;
        naviType = type;
        final String text = "开始导航，全程" + lengthText(routeLength) + "，大约需要" + timeText(routeLength / SPEED);
        notifyListeners(l -> l.onStartNavi(type));
        notifyListeners(l -> l.onGetNavigationText(text));
        return true;
    }

    /** Guidance is given once, on startNavi, so pausing holds nothing back. */
    public void pauseNavi() {
    }

    public void resumeNavi() {
    }

    public void stopNavi() {
        naviType = -1;
    }

    /** Drops the listeners and the route; the next getInstance makes a new engine. */
    public void destroy() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        routeLength = -1;
        naviType = -1;
        synchronized (AMapNavi.class) {
            if (instance == this)
                instance = null;
        }
    }

    /** The type given to startNavi (1 GPS, 2 emulator), -1 when not navigating. */
    public int getNaviType() {
        return naviType;
    }

    private interface Call {
        void on(AMapNaviListener listener);
    }

    /** Posts the call for every listener still added when it runs. */
    private void notifyListeners(final Call call) {
        handler.post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners))
                call.on(listener);
        });
    }

    private static LatLng latLng(NaviLatLng point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    private static String lengthText(float metres) {
        if (metres >= 1000)
            return new DecimalFormat("0.#").format(metres / 1000) + "公里";
        return Math.round(metres) + "米";
    }

    private static String timeText(float seconds) {
        int minutes = Math.max(1, (int) Math.ceil(seconds / 60));
        if (minutes < 60)
            return minutes + "分钟";
        return minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
    }
}
