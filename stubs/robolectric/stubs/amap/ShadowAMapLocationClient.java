// Stands in, under Robolectric, for the location device behind com.amap.api.location.AMapLocationClient
// (location 5.5.0): startLocation delivers a fix from the setting "amap.fix" (a system property:
// "latitude,longitude,city,city code,ad code,address"; by default near Wuhan University) to the listener on
// the main thread, once or every interval of the option, until stopLocation or onDestroy. Without a location
// permission granted it reports error 12 (缺少定位权限), as the real client does.
package stubs.amap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
public class ShadowAMapLocationClient {
    public static final String DEFAULT_FIX = "30.5431,114.3655,武汉市,027,420111,湖北省武汉市洪山区珞喻路129号";
    /** Province (省 or 自治区, none for a city like 北京市), city, district in an address. */
    private static final Pattern REGIONS = Pattern.compile("^(.+?(?:省|自治区))?(.+?市)(.+?[区县])?");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            // The next fix is planned first, so a listener that stops the client cancels it.
            if (!option.isOnceLocation())
                handler.postDelayed(this, option.getInterval());
            if (listener != null)
                listener.onLocationChanged(fix());
        }
    };

    @Implementation
    protected void __constructor__(Context context) {
        this.context = context;
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        if (option != null)
            this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    @Implementation
    protected void stopLocation() {
        handler.removeCallbacks(deliver);
    }

    @Implementation
    protected void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix() {
        AMapLocation location = new AMapLocation("gps");
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            location.setErrorInfo("缺少定位权限");
            return location;
        }
        String[] fix = System.getProperty("amap.fix", DEFAULT_FIX).split(",", 6);
        location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        location.setTime(System.currentTimeMillis());
        location.setLatitude(Double.parseDouble(fix[0].trim()));
        location.setLongitude(Double.parseDouble(fix[1].trim()));
        location.setCity(fix[2].trim());
        location.setCityCode(fix[3].trim());
        location.setAdCode(fix[4].trim());
        location.setAddress(fix[5].trim());
        Matcher regions = REGIONS.matcher(location.getAddress());
        if (regions.find()) {
            location.setProvince(regions.group(1) == null ? regions.group(2) : regions.group(1));
            location.setDistrict(regions.group(3) == null ? "" : regions.group(3));
        }
        return location;
    }
}
