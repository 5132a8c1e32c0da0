/*
 * Wraps the AMap location and POI search SDKs in static methods that report through small callback
 * interfaces. Each search first gets a single fix through locateOnce, which stores the city,
 * coordinates and address in AppConfig before it passes the fix on. The search then starts an
 * asynchronous PoiSearch whose listener turns the returned PoiItems into NearbyItem, NaviItem or
 * RestaurantItem lists, or into one coordinate pair. Results and failures reach the caller only
 * through its callback. searchRestaurants chains findPoiLatLng when a named place is given, so two
 * searches run one after the other.
 */
package com.pelledor.carbluetooth.util;

import android.Manifest;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.event.TextState;
import com.pelledor.carbluetooth.model.NearbyItem;
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.navi.NaviItem;
import com.pelledor.carbluetooth.speech.TtsSpeaker;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LocationPoiHelper {

    /** 申请粗略定位权限后单次定位，记录当前城市和经纬度 */
    public static void requestCoarseLocation() {
        // Location starts only from onGranted, so if the permission is refused no client is
        // created and the user just sees an explanatory TextState message.
        PermissionHelper.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // A new client is made per request, and it is stopped and destroyed after
                        // its one fix, successful or not.
                        final AMapLocationClient client = new AMapLocationClient(AppConfig.appContext);
                        AMapLocationClientOption option = new AMapLocationClientOption();
                        // Battery_Saving mode with a one-shot option, because this path keeps only
                        // the city and rough coordinates and never the address.
                        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                        option.setOnceLocation(true);
                        client.setLocationOption(option);
                        client.setLocationListener(new AMapLocationListener() {
                            @Override
                            public void onLocationChanged(AMapLocation aMapLocation) {
                                if (aMapLocation != null
                                        && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                                    // An empty city string keeps the previously stored
                                    // locationCity rather than blanking it, while the coordinates
                                    // are overwritten on every successful fix.
                                    if (!"".equals(aMapLocation.getCity())) {
                                        AppConfig.locationCity = aMapLocation.getCity();
                                    }
                                    AppConfig.cityLatitude = aMapLocation.getLatitude();
                                    AppConfig.cityLongitude = aMapLocation.getLongitude();
                                    // Cleanup happens inside the listener in both branches, since
                                    // the once-location client delivers its single result here.
                                    client.stopLocation();
                                    client.onDestroy();
                                } else {
                                    client.stopLocation();
                                    client.onDestroy();
                                    // On failure the user sees a TextState prompt, and the error
                                    // code and info are logged only when a location object was
                                    // delivered at all.
                                    EventBus.getDefault().post(TextState.configure("定位失败，请打开网络"));
                                    if (aMapLocation != null) {
                                        AppLogger.logError("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                                aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                                    }
                                }
                            }
                        });
                        client.startLocation();
                    }

                    @Override
                    public void onDenied(int errorCode) {
                        // The errorCode is not checked, so every denial gets the same explanatory
                        // message.
                        EventBus.getDefault().post(TextState.configure("蓝牙智能耳机需要定位权限以更好地为您提供天气查询等地理相关的服务"));
                    }
                });
    }

    /**
     * Unlike requestCoarseLocation, the permission request here does not gate the fix: the quiet
     * request is fired and the high-accuracy client starts straight away. After AppConfig has been
     * updated, the caller's listener is called on both success and failure, and it may receive
     * null.
     */
    public static void locateOnce(AMapLocationListener listener) {
        PermissionHelper.requestPermissionQuietly(Manifest.permission.ACCESS_FINE_LOCATION);
        final AMapLocationClient client = new AMapLocationClient(AppConfig.appContext);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    if (!"".equals(aMapLocation.getCity())) {
                        AppConfig.locationCity = aMapLocation.getCity();
                    }
                    AppConfig.cityLatitude = aMapLocation.getLatitude();
                    AppConfig.cityLongitude = aMapLocation.getLongitude();
                    // Only this path stores the street address; requestCoarseLocation leaves
                    // locationAddress untouched.
                    AppConfig.locationAddress = aMapLocation.getAddress();
                    client.stopLocation();
                    client.onDestroy();
                } else {
                    client.stopLocation();
                    client.onDestroy();
                    EventBus.getDefault().post(TextState.configure("定位失败，请打开网络"));
                    if (aMapLocation != null) {
                        AppLogger.logError("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                    }
                }
                // Forwarded last, so callers can rely on AppConfig.cityLatitude and cityLongitude
                // already holding this fix; searchPoiNearby depends on that for its category
                // bound.
                listener.onLocationChanged(aMapLocation);
            }
        });
        client.startLocation();
    }

    /**
     * Codes used by searchPoiByCity: -1 for empty keywords or a failed fix, -2 for a failed search
     * or an empty result.
     */
    public interface PoiListCallback {
        void onSuccess(List<NearbyItem> items);

        void onError(int errorCode);
    }

    /**
     * Finds up to ten POIs that match keywords within 5 km of a fresh fix and delivers them as
     * NearbyItems with a formatted distance, the first photo, the direction and the phone number.
     */
    public static void searchPoiByCity(String keywords, String city, PoiListCallback callback) {
        // Checked before any permission or location work, so an empty query fails at once with -1
        // and no fix is requested.
        if (StringUtils.isEmpty(keywords)) {
            callback.onError(-1);
            return;
        }

        PermissionHelper.requestPermissionQuietly(Manifest.permission.ACCESS_FINE_LOCATION);

        locateOnce(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // The empty second argument leaves the POI type open; city scopes the query
                    // and the bound below narrows it to 5000 m around the fix.
                    PoiSearch.Query query = new PoiSearch.Query(keywords, "", city);

                    // Only the first page of up to ten results is requested, and no further pages
                    // are fetched.
                    query.setPageSize(10);
                    PoiSearch poiSearch = new PoiSearch(AppConfig.appContext, query);
                    PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(
                            new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()),
                            5000);
                    poiSearch.setBound(searchBound);
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult result, int resultCode) {
                            // Every non-success result code is reduced to -2, so the caller cannot
                            // tell a failed search from an empty one.
                            if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                                ArrayList<PoiItem> pois = result.getPois();
                                // A successful response with no POIs is also reported as -2.
                                if (pois.isEmpty()) {
                                    callback.onError(-2);
                                    return;
                                }
                                List<NearbyItem> nearbyItems = new ArrayList<>();
                                for (PoiItem poiItem : pois) {
                                    String distanceFormat;
                                    // Distances of 1000 m or more are shown in km with one
                                    // decimal, e.g. 1234 gives 1.234 and then "1.2km"; shorter
                                    // ones are whole metres, e.g. 850 gives "850m".
                                    if (poiItem.getDistance() >= 1000) {
                                        float km = poiItem.getDistance() / 1000f;
                                        distanceFormat = new DecimalFormat("0.0").format(km) + "km";
                                    } else {
                                        distanceFormat = new DecimalFormat("0").format(poiItem.getDistance()) + "m";
                                    }
                                    // Only the first photo URL is kept, and an item without photos
                                    // gets a null image.
                                    String image = poiItem.getPhotos().isEmpty() ? null : poiItem.getPhotos().get(0).getUrl();
                                    nearbyItems.add(new NearbyItem(poiItem.getTitle(),
                                            image,
                                            poiItem.getSnippet(),
                                            poiItem.getLatLonPoint().getLatitude(),
                                            poiItem.getLatLonPoint().getLongitude(),
                                            distanceFormat,
                                            poiItem.getDirection(),
                                            poiItem.getTel()));
                                }
                                if (!nearbyItems.isEmpty()) {
                                    callback.onSuccess(nearbyItems);
                                } else {
                                    callback.onError(-2);
                                }
                            } else {
                                callback.onError(-2);
                            }
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

                        }
                    });
                    // The search is asynchronous, so the callback fires after this listener has
                    // already returned.
                    poiSearch.searchPOIAsyn();
                } else {
                    // A failed fix gives -1, and by this point locateOnce has already shown the
                    // failure prompt and logged the error.
                    callback.onError(-1);
                }
            }
        });
    }

    /**
     * Receives NaviItems from searchPoiNearby; onError carries the SDK result code, not the
     * negative codes the other callbacks use.
     */
    public interface PoiDetailCallback {
        void onSuccess(List<NaviItem> items);

        void onError(int errorCode);
    }

    /**
     * Picks one of three strategies. With a successful fix, category keywords search a 100 km
     * radius and other keywords search the whole city with straight-line distances worked out
     * locally. With a failed fix it still searches by city but leaves the distance text empty.
     */
    public static void searchPoiNearby(String keywords, String city, PoiDetailCallback callback) {
        PermissionHelper.requestPermissionQuietly(Manifest.permission.ACCESS_FINE_LOCATION);

        locateOnce(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    // A null type leaves categories open, and page 0 with size 10 means only the
                    // first ten POIs are ever returned.
                    PoiSearch.Query query = new PoiSearch.Query(keywords, null, city);

                    query.setPageSize(10);// 设置每页最多返回多少条poiitem
                    query.setPageNum(0);
                    // userLongitude and userLatitude are filled only while still 0.0, so the first
                    // successful fix seeds them and later fixes leave them alone.
                    if (AppConfig.userLongitude == 0.0) {
                        AppConfig.userLongitude = aMapLocation.getLongitude();
                        AppConfig.userLatitude = aMapLocation.getLatitude();
                    }
                    PoiSearch poiSearch = new PoiSearch(AppConfig.appContext, query);
                    // Exact match against eight category keywords, and only these get a search
                    // bound; any other text, even one that contains a category word, goes to the
                    // unbounded branch.
                    if (keywords.equals("加油站") || keywords.equals("医院")
                            || keywords.equals("学校") || keywords.equals("网吧") ||
                            keywords.equals("酒店") || keywords.equals("宾馆")
                            || keywords.equals("商场") || keywords.equals("停车场")) {
                        // Centred on AppConfig.cityLatitude and cityLongitude, which locateOnce
                        // has just set to this same fix before calling back, with a radius of
                        // 100000 m (100 km).
                        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(
                                new LatLonPoint(AppConfig.cityLatitude, AppConfig.cityLongitude),
                                100000
                        );
                        poiSearch.setBound(searchBound);
                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult result, int resultCode) {
                                if (resultCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                                    List<PoiItem> pois = result.getPois();
                                    // An empty list with a success code still goes to onError,
                                    // carrying the success resultCode itself.
                                    if (!pois.isEmpty()) {
                                        List<NaviItem> naviItems = new ArrayList<>();
                                        for (int i = 0; i < pois.size(); i++) {
                                            PoiItem poiItem = pois.get(i);
                                            // The distance is read from the PoiItem, and the km
                                            // branch divides in place, e.g. 2560 becomes 2.56 and
                                            // is formatted as "2.6km".
                                            float distance = poiItem.getDistance();
                                            String distanceText;
                                            if (distance >= 1000) {
                                                distance /= 1000;
                                                distanceText = new DecimalFormat("0.0").format(distance) + "km";
                                            } else {
                                                distanceText = new DecimalFormat("0").format(distance) + "m";
                                            }
                                            // The last argument is the POI's 1-based rank in the
                                            // order the search returned it.
                                            naviItems.add(new NaviItem(
                                                    poiItem.getLatLonPoint().getLatitude(),
                                                    poiItem.getLatLonPoint().getLongitude(),
                                                    poiItem.getTitle(),
                                                    poiItem.getSnippet(),
                                                    distanceText,
                                                    i + 1));
                                        }
                                        callback.onSuccess(naviItems);
                                    } else {
                                        callback.onError(resultCode);
                                    }
                                } else {
                                    // The failure is logged with keywords, city and the SDK code,
                                    // and that same code is what the caller receives.
                                    AppLogger.logError("Poi搜索失败(%s %s)，errorCode: %s", keywords, city, resultCode);
                                    callback.onError(resultCode);
                                }
                            }

                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int errorCode) {
                            }
                        });
                        poiSearch.searchPOIAsyn();
                    } else {
                        // Without a bound the search covers the whole city, so each distance is
                        // computed from the fix instead of being read from the item.
                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

                            }

                            @Override
                            public void onPoiSearched(PoiResult result, int resultCode) {
                                if (resultCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                                    List<PoiItem> pois = result.getPois();
                                    if (!pois.isEmpty()) {
                                        List<NaviItem> naviItems = new ArrayList<>();
                                        for (int i = 0; i < pois.size(); i++) {
                                            PoiItem poiItem = pois.get(i);
                                            // The fix and the POI position become LatLng values so
                                            // that AMapUtils can give the straight-line distance
                                            // in metres, which does not follow roads.
                                            LatLng fixLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                            LatLng poiLatLng = new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude());
                                            float distance = AMapUtils.calculateLineDistance(fixLatLng, poiLatLng);
                                            String distanceText;
                                            if (distance >= 1000) {
                                                distance /= 1000;
                                                distanceText = new DecimalFormat("0.0").format(distance) + "km";
                                            } else {
                                                distanceText = new DecimalFormat("0").format(distance) + "m";
                                            }
                                            naviItems.add(new NaviItem(poiItem.getLatLonPoint().getLatitude(),
                                                    poiItem.getLatLonPoint().getLongitude(),
                                                    poiItem.getTitle(),
                                                    poiItem.getSnippet(), distanceText, i + 1));
                                        }
                                        callback.onSuccess(naviItems);
                                    } else {
                                        callback.onError(resultCode);
                                    }
                                } else {
                                    AppLogger.logError("Poi搜索失败(%s %s)，errorCode: %s", keywords, city, resultCode);
                                    callback.onError(resultCode);
                                }
                            }
                        });
                        poiSearch.searchPOIAsyn();
                    }
                } else {
                    // Fallback when the fix failed: the same city search without a bound, so there
                    // is no reference point and every item gets an empty distance string.
                    PoiSearch.Query query = new PoiSearch.Query(keywords, null, city);
                    query.setPageSize(10);// 设置每页最多返回多少条poiitem
                    query.setPageNum(0);
                    PoiSearch poiSearch = new PoiSearch(AppConfig.appContext, query);
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

                        }

                        @Override
                        public void onPoiSearched(PoiResult result, int resultCode) {
                            if (resultCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                                List<PoiItem> pois = result.getPois();
                                if (!pois.isEmpty()) {
                                    List<NaviItem> naviItems = new ArrayList<>();
                                    for (int i = 0; i < pois.size(); i++) {
                                        // Same 1-based rank as the other branches, but with "" in
                                        // place of the distance text.
                                        naviItems.add(new NaviItem(pois.get(i).getLatLonPoint().getLatitude(),
                                                pois.get(i).getLatLonPoint().getLongitude(),
                                                pois.get(i).getTitle(), pois.get(i).getSnippet(), "", i + 1));
                                    }
                                    callback.onSuccess(naviItems);
                                    return;
                                }
                            }
                            // Reached for a failed search, a null result or an empty list; all
                            // three are logged and reported with resultCode.
                            AppLogger.logError("Poi搜索失败(%s %s)，errorCode: %s", keywords, city, resultCode);
                            callback.onError(resultCode);
                        }
                    });
                    poiSearch.searchPOIAsyn();
                }
            }
        });
    }

    /**
     * Receives one coordinate pair resolved for a place name, or the SDK result code when no POI
     * was found.
     */
    public interface LatLngCallback {
        void onLatLng(double latitude, double longitude);

        void onError(int errorCode);
    }

    /**
     * Resolves a place name to the coordinates of the first POI that the search returns for the
     * given city. A successful fix is used only to bound the category keywords, and a failed fix
     * still runs the city-wide search. When nothing is found the user hears a spoken failure
     * message before onError is called.
     */
    public static void findPoiLatLng(String poiName, String city, LatLngCallback callback) {
        PermissionHelper.requestPermissionQuietly(Manifest.permission.ACCESS_FINE_LOCATION);

        locateOnce(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null
                        && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    PoiSearch.Query query = new PoiSearch.Query(poiName, null, city);
                    // Page size 1, because only the top-ranked POI is used.
                    query.setPageSize(1);// 设置每页最多返回多少条poiitem
                    query.setPageNum(0);// 设置查第一页
                    PoiSearch poiSearch = new PoiSearch(AppConfig.appContext, query);
                    // The same eight category keywords as in searchPoiNearby, but here the bound
                    // is 10000 m (10 km) around the fix; named places get no bound, so a match
                    // anywhere in the city can be returned.
                    if (poiName.equals("加油站") || poiName.equals("医院")
                            || poiName.equals("学校") || poiName.equals("网吧") ||
                            poiName.equals("酒店") || poiName.equals("宾馆")
                            || poiName.equals("商场") || poiName.equals("停车场")) {
                        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(
                                new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()),
                                10000);
                        poiSearch.setBound(searchBound);
                    }
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult result, int resultCode) {
                            if (resultCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                                List<PoiItem> pois = result.getPois();
                                if (!pois.isEmpty()) {
                                    callback.onLatLng(pois.get(0).getLatLonPoint().getLatitude(),
                                            pois.get(0).getLatLonPoint().getLongitude());
                                    return;
                                }
                            }
                            // The failure is spoken through TtsSpeaker with the place name
                            // included, then logged, then reported with the SDK resultCode.
                            TtsSpeaker.getInstance().speak("对地点" + poiName + "定位失败", false);
                            AppLogger.logError("Poi搜索失败(%s %s)，errorCode: %s", poiName, city, resultCode);
                            callback.onError(resultCode);
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int errorCode) {
                        }
                    });
                    poiSearch.searchPOIAsyn();
                } else {
                    // The fix failed, but the lookup still goes ahead on the city name alone,
                    // because this query has no bound that needs the user's position.
                    PoiSearch.Query query = new PoiSearch.Query(poiName, null, city);
                    query.setPageSize(1);// 设置每页最多返回多少条poiitem
                    query.setPageNum(0);// 设置查第一页
                    PoiSearch poiSearch = new PoiSearch(AppConfig.appContext, query);
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult result, int resultCode) {
                            if (resultCode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                                ArrayList<PoiItem> pois = result.getPois();
                                if (!pois.isEmpty()) {
                                    callback.onLatLng(pois.get(0).getLatLonPoint().getLatitude(),
                                            pois.get(0).getLatLonPoint().getLongitude());
                                    return;
                                }
                            }
                            TtsSpeaker.getInstance().speak("对地点" + poiName + "定位失败", false);
                            AppLogger.logError("Poi搜索失败(%s %s)，errorCode: %s", poiName, city, resultCode);
                            callback.onError(resultCode);
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int errorCode) {
                        }
                    });
                    poiSearch.searchPOIAsyn();
                    // Posted right after the search starts, so the failure prompt appears even
                    // when the lookup then succeeds.
                    EventBus.getDefault().post(TextState.configure("定位失败，请打开网络"));
                    if (aMapLocation != null) {
                        AppLogger.logError("AmapError location Error, ErrCode: %s\nerrInfo: %s",
                                aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
                    }
                }
            }
        });
    }

    /**
     * Codes from searchRestaurants: -1 when no reference point could be found, -2 for a failed
     * search or an empty result around the fix, and -3 only for an empty result around a named
     * place, where a failed search is still -2.
     */
    public interface RestaurantListCallback {
        void onSuccess(List<RestaurantItem> items);

        void onError(int errorCode);
    }

    /**
     * With an empty validLocation the search is centred on the user's own fix; otherwise
     * validLocation is first resolved through findPoiLatLng and the search is centred on that
     * place. Both variants restrict results to the fixed catering type string and a 10 km radius.
     */
    public static void searchRestaurants(String keywords, String validLocation, String city, RestaurantListCallback callback) {
        if (StringUtils.isEmpty(validLocation)) {
            PermissionHelper.requestPermissionQuietly(Manifest.permission.ACCESS_FINE_LOCATION);
            locateOnce(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation != null
                            && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        // The fix's city code is used in place of the city parameter, so the
                        // caller's city plays no part on this branch.
                        PoiSearch.Query query = new PoiSearch.Query(keywords, "餐饮服务", aMapLocation.getCityCode());

                        query.setPageSize(10);
                        PoiSearch poiSearch = new PoiSearch(AppConfig.appContext, query);

                        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(
                                new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()),
                                10000);
                        poiSearch.setBound(searchBound);
                        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                            @Override
                            public void onPoiSearched(PoiResult result, int resultCode) {
                                if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                                    ArrayList<PoiItem> pois = result.getPois();
                                    // -2 for an empty list on this branch, where the named-place
                                    // branch uses -3.
                                    if (pois.isEmpty()) {
                                        callback.onError(-2);
                                        return;
                                    }
                                    List<RestaurantItem> restaurantItems = new ArrayList<>();
                                    for (PoiItem poiItem : pois) {
                                        String distanceFormat;
                                        // Same formatting as searchPoiByCity, e.g. 999 stays
                                        // "999m" and 1000 becomes "1.0km".
                                        if (poiItem.getDistance() >= 1000) {
                                            float km = poiItem.getDistance() / 1000f;
                                            distanceFormat = new DecimalFormat("0.0").format(km) + "km";
                                        } else {
                                            distanceFormat = new DecimalFormat("0").format(poiItem.getDistance()) + "m";
                                        }
                                        String image = poiItem.getPhotos().isEmpty() ? null : poiItem.getPhotos().get(0).getUrl();
                                        restaurantItems.add(new RestaurantItem(poiItem.getTitle(),
                                                image,
                                                poiItem.getSnippet(),
                                                poiItem.getLatLonPoint().getLatitude(),
                                                poiItem.getLatLonPoint().getLongitude(),
                                                distanceFormat,
                                                poiItem.getDirection(),
                                                poiItem.getTel()));
                                    }
                                    if (!restaurantItems.isEmpty()) {
                                        callback.onSuccess(restaurantItems);
                                    } else {
                                        callback.onError(-2);
                                    }
                                } else {
                                    callback.onError(-2);
                                }
                            }

                            @Override
                            public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

                            }
                        });
                        poiSearch.searchPOIAsyn();
                    } else {
                        // A failed fix gives -1, after locateOnce has already shown its failure
                        // prompt.
                        callback.onError(-1);
                    }
                }
            });
        } else {
            // The named place's coordinates become the centre of the search, and findPoiLatLng has
            // already spoken its own failure message before onError is reached here.
            findPoiLatLng(validLocation, city, new LatLngCallback() {
                @Override
                public void onLatLng(double latitude, double longitude) {
                    // Here the caller's city is used, not the city code from a fix.
                    PoiSearch.Query query = new PoiSearch.Query(keywords, "餐饮服务", city);

                    query.setPageSize(10);
                    PoiSearch poiSearch = new PoiSearch(AppConfig.appContext, query);

                    PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(
                            new LatLonPoint(latitude, longitude),
                            10000);
                    poiSearch.setBound(searchBound);
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult result, int resultCode) {
                            if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                                ArrayList<PoiItem> pois = result.getPois();
                                if (pois.isEmpty()) {
                                    // An empty result near a named place is the only case that
                                    // gives -3.
                                    callback.onError(-3);
                                    return;
                                }
                                List<RestaurantItem> restaurantItems = new ArrayList<>();
                                for (PoiItem poiItem : pois) {
                                    String distanceFormat;
                                    if (poiItem.getDistance() >= 1000) {
                                        float km = poiItem.getDistance() / 1000f;
                                        distanceFormat = new DecimalFormat("0.0").format(km) + "km";
                                    } else {
                                        distanceFormat = new DecimalFormat("0").format(poiItem.getDistance()) + "m";
                                    }
                                    String image = poiItem.getPhotos().isEmpty() ? null : poiItem.getPhotos().get(0).getUrl();
                                    restaurantItems.add(new RestaurantItem(poiItem.getTitle(),
                                            image,
                                            poiItem.getSnippet(),
                                            poiItem.getLatLonPoint().getLatitude(),
                                            poiItem.getLatLonPoint().getLongitude(),
                                            distanceFormat,
                                            poiItem.getDirection(),
                                            poiItem.getTel()));
                                }
                                if (!restaurantItems.isEmpty()) {
                                    callback.onSuccess(restaurantItems);
                                } else {
                                    callback.onError(-2);
                                }
                            } else {
                                callback.onError(-2);
                            }
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int errorCode) {

                        }
                    });
                    poiSearch.searchPOIAsyn();
                }

                @Override
                public void onError(int errorCode) {
                    // Any failure to resolve the place is reported as -1, whatever SDK code
                    // findPoiLatLng passed on.
                    callback.onError(-1);
                }
            });
        }
    }
}
