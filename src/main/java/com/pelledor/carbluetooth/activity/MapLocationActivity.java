/*
 * Shows a map in one of four modes and offers navigation to a tapped place. initData reads the
 * intent; for a message id it loads either restaurants or nearby places from MessageHistory,
 * chosen by the static listType. initView then picks the mode: restaurant markers, nearby-place
 * markers, the current location when no position is given, or a keyword POI search otherwise. The
 * activity is the map's LocationSource, so the map calls activate and deactivate, which start and
 * stop an AMapLocationClient whose fixes arrive in onLocationChanged. Lifecycle calls are
 * forwarded to the MapView.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.NearbyItem;
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.TtsSpeaker;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.view.customView.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

public class MapLocationActivity extends BaseActivity
        implements AMapLocationListener, LocationSource {

    /**
     * Opens a keyword search for position in city, or current-location mode when position is null.
     * FLAG_ACTIVITY_NEW_TASK allows the call from a context that is not an activity.
     */
    public static void startForPosition(Context context, String position, String city) {
        Intent starter = new Intent(context, MapLocationActivity.class);
        starter.putExtra("city", city);
        starter.putExtra("position", position);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }
    /**
     * Static, so the value set by startForMessage reaches the started instance's initData: 1
     * selects restaurants, 2 nearby places, and any other value leaves both lists null. Being
     * static, it keeps the last value across launches.
     */
    private static int listType;

    /**
     * position is the index of the item to highlight. type is stored in the static listType, not
     * in the intent.
     */
    public static void startForMessage(Context context, long msgId, int position, int type) {
        Intent starter = new Intent(context, MapLocationActivity.class);
        starter.putExtra("msg_id", msgId);
        starter.putExtra("restaurant_position", position);
        context.startActivity(starter);
        listType = type;
    }

    private MapView mapView;
    private MyTitleBar titleBar;
    private String position, city;
    private List<RestaurantItem> placeList;
    private List<NearbyItem> shopList;
    private int selectedIndex;
    /**
     * Cleared on the first good fix in current-location mode, so the address is shown and recorded
     * only once.
     */
    private boolean awaitingFirstFix = true;
    private AMapLocationClient locationClient;
    /**
     * True only in current-location mode; onLocationChanged reports failures and finishes only
     * when it is set.
     */
    private boolean locateCurrent;
    /**
     * Supplied by the map through activate; every valid fix is passed to it so the map can draw
     * the user's position.
     */
    private OnLocationChangedListener locationListener;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        position = intent.getStringExtra("position");
        city = intent.getStringExtra("city");
        // -1 marks a launch without a message; restaurant_position defaults to 0, the first item.
        long timestamp = intent.getLongExtra("msg_id", -1);
        selectedIndex = intent.getIntExtra("restaurant_position", 0);

        if (timestamp != -1) {
            VoiceReply message = MessageHistory.findByTime(timestamp);
            if (message != null) {
                // listType 1 fills placeList and 2 fills shopList, so at most one list is
                // non-null; initView checks placeList first.
                if (listType == 1) placeList = message.getRestaurants();
                if (listType == 2) shopList = message.getNearbyPlaces();
            }
        }

    }

    @Override
    protected void initView() {
        titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        mapView = (MapView) findViewById(R.id.map_view);

        titleBar.setOnNavIconClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // Registering this activity as the location source makes the map call activate, which
        // starts the location client.
        final AMap aMap = mapView.getMap();
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScaleControlsEnabled(true);
        // Restaurant mode. An empty list still sets the locate type but adds no markers and no
        // title; selectedIndex must be a valid index into the list.
        if (placeList != null) {
            locateCurrent = false;

            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            if (!placeList.isEmpty()) {
                final RestaurantItem selectedItem = placeList.get(selectedIndex);
                titleBar.setTitle(selectedItem.getName());

                // Every item except the selected one gets a default marker, compared by reference.
                // With 3 items and selectedIndex 1, items 0 and 2 get default pins and item 1 is
                // added below with the custom icon.
                for (RestaurantItem restaurant : placeList) {
                    if (selectedItem != restaurant) {
                        aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(restaurant.getLatitude(), restaurant.getLongitude()))
                                .title(restaurant.getName())
                                .snippet(restaurant.getAddress()));
                    }
                }

                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(selectedItem.getLatitude(),
                                selectedItem.getLongitude()))
                        .title(selectedItem.getName())
                        .snippet(selectedItem.getAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.ic_map_location_marker)))
                        .autoOverturnInfoWindow(true));

                // Tapping any marker's info window asks for confirmation and then passes that
                // marker's title and coordinates to MapNavigationActivity; the negative button
                // only closes the dialog.
                aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        new AlertDialog.Builder(MapLocationActivity.this)
                                .setIcon(R.drawable.ic_map_navigate)
                                .setTitle("导航到该地点?")
                                .setMessage(marker.getTitle() + "\n" + marker.getSnippet())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MapNavigationActivity.start(MapLocationActivity.this,
                                                marker.getTitle(),
                                                marker.getPosition().latitude,
                                                marker.getPosition().longitude);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    }
                });

                // After 500 ms the camera animates to the selected item at zoom level 17.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(selectedItem.getLatitude(), selectedItem.getLongitude()), 17));
                    }
                }, 500);

            }
        } else if (shopList != null) {
            // Nearby-place mode follows the same steps as restaurant mode, using NearbyItem and
            // the same empty-list and index rules.
            locateCurrent = false;

            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            if (!shopList.isEmpty()) {
                final NearbyItem selectedShop = shopList.get(selectedIndex);
                titleBar.setTitle(selectedShop.getName());

                for (NearbyItem shop : shopList) {
                    if (selectedShop != shop) {
                        aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(shop.getLatitude(), shop.getLongitude()))
                                .title(shop.getName())
                                .snippet(shop.getAddress()));
                    }
                }

                aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(selectedShop.getLatitude(),
                                selectedShop.getLongitude()))
                        .title(selectedShop.getName())
                        .snippet(selectedShop.getAddress())
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.ic_map_location_marker)))
                        .autoOverturnInfoWindow(true));

                aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {
                        new AlertDialog.Builder(MapLocationActivity.this)
                                .setIcon(R.drawable.ic_map_navigate)
                                .setTitle("导航到该地点?")
                                .setMessage(marker.getTitle() + "\n" + marker.getSnippet())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MapNavigationActivity.start(MapLocationActivity.this,
                                                marker.getTitle(),
                                                marker.getPosition().latitude,
                                                marker.getPosition().longitude);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .create()
                                .show();
                    }
                });

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(selectedShop.getLatitude(), selectedShop.getLongitude()), 17));
                    }
                }, 500);


            }
        } else if (position == null) {
            // Current-location mode, used when neither list was loaded and no position was given.
            // The title is replaced by the first fix's address in onLocationChanged.
            locateCurrent = true;
            aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
            titleBar.setTitle("当前位置");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the zoom level (18.5) is set here; the location layer supplies the
                    // position.
                    aMap.animateCamera(CameraUpdateFactory.zoomTo(18.5f));
                }
            }, 500);
        } else {
            // Search mode: position is the keyword and city narrows the query.
            locateCurrent = false;
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            titleBar.setTitle(position);
            PoiSearch.Query query = new PoiSearch.Query(position,
                    null, city);
            // Page 0 with a page size of 10 asks for at most the first 10 matches.
            query.setPageSize(10);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(this, query);

            // For these eight fixed keywords, the search is bounded to a radius of 10000 around
            // AppConfig.cityLatitude and cityLongitude. Any other keyword searches the query's
            // city with no bound.
            if (position.equals("加油站") ||
                    position.equals("医院") ||
                    position.equals("学校") ||
                    position.equals("网吧") ||
                    position.equals("酒店") ||
                    position.equals("宾馆") ||
                    position.equals("商场") ||
                    position.equals("停车场")) {
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(AppConfig.cityLatitude,
                        AppConfig.cityLongitude), 10000));

            }

            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(final PoiResult result, int rcode) {
                    // Success needs the success code, a non-null result and at least one POI.
                    // Anything else, including a successful empty result, falls through to the
                    // spoken failure below.
                    if (rcode == AMapException.CODE_AMAP_SUCCESS && result != null) {
                        final ArrayList<PoiItem> pois = result.getPois();
                        if (!pois.isEmpty()) {

                            // Zooms to 14 when the first POI's city name equals
                            // AppConfig.locationCity, otherwise to the wider 12.
                            aMap.animateCamera(CameraUpdateFactory.zoomTo(pois.get(0).
                                    getCityName().equals(AppConfig.locationCity) ? 14f : 12f));
                            // One default marker per POI, so at most 10 with the page size above.
                            for (PoiItem poiItem : pois) {
                                aMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(poiItem.getLatLonPoint().getLatitude(),
                                                poiItem.getLatLonPoint().getLongitude()))
                                        .title(poiItem.getTitle())
                                        .snippet(poiItem.getSnippet()));
                            }

                            aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(final Marker marker) {
                                    new AlertDialog.Builder(MapLocationActivity.this)
                                            .setIcon(R.drawable.ic_map_navigate)
                                            .setTitle("导航到该地点?")
                                            .setMessage(marker.getTitle() + "\n" + marker.getSnippet())
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MapNavigationActivity.start(MapLocationActivity.this,
                                                            marker.getTitle(),
                                                            marker.getPosition().latitude,
                                                            marker.getPosition().longitude);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .create()
                                            .show();
                                }
                            });

                            // After 500 ms the camera pans to the first POI while keeping the zoom
                            // chosen above.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(pois.get(0).getLatLonPoint().getLatitude(),pois.get(0).getLatLonPoint().getLongitude())));
                                }
                            }, 500);
                            // Skips the failure handling that follows.
                            return;
                        }
                    }
                    // The failure path speaks a notice, logs rcode and closes the activity.
                    TtsSpeaker.getInstance().speak("地点定位失败", false);
                    AppLogger.logError("Poi搜索失败，errorCode: %s", rcode);
                    finish();
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int rcode) {
                }
            });
            // The search is asynchronous, so the map stays without markers until onPoiSearched
            // runs.
            poiSearch.searchPOIAsyn();
        }



    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);
        // initData must run before initView, which branches on the fields it fills.
        // mapView.onCreate comes after initView because mapView is only assigned there.
        initData();
        initView();
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // deactivate stops and destroys the location client before the map is destroyed, and any
        // speech in progress is stopped.
        deactivate();
        mapView.onDestroy();
        TtsSpeaker.getInstance().stop();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Error code 0 means a valid fix, which is forwarded to the map in every mode. Only in
        // current-location mode does the first fix update the title and add a message to
        // MessageHistory.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            locationListener.onLocationChanged(aMapLocation);
            if (awaitingFirstFix && locateCurrent) {
                awaitingFirstFix = false;
                titleBar.setTitle(aMapLocation.getAddress());
                MessageHistory.addMessage(new VoiceReply(1, "您现在正在："
                        + aMapLocation.getAddress()), true, false);
            }
        } else if (aMapLocation != null && locateCurrent) {
            // A fix with an error code is reported only in current-location mode, with its error
            // info; the code is logged and the activity closes. In other modes failures are
            // ignored.
            MessageHistory.addMessage(new VoiceReply(1,
                    "定位失败：" + aMapLocation.getErrorInfo()), true, false);
            AppLogger.logError("定位失败，%s：%s", aMapLocation.getErrorCode(),
                    aMapLocation.getErrorInfo());
            finish();
        } else if (locateCurrent) {
            // A null fix in current-location mode posts a generic failure message and closes the
            // activity.
            MessageHistory.addMessage(new VoiceReply(1,
                    "很抱歉，由于未知原因，定位失败了"), true, false);
            AppLogger.logError("定位失败,原因未知！！！ ");
            finish();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // MapView expects its host activity to forward these lifecycle calls; the same holds for
        // onPause, onResume and onSaveInstanceState below.
        mapView.onLowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        // Because of the null check, repeated activate calls reuse the running client and only
        // replace the listener.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

            // The listener and high-accuracy option are set before startLocation, so the first fix
            // is delivered to onLocationChanged.
            locationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(mLocationOption);
            locationClient.startLocation();
        }

    }

    @Override
    public void deactivate() {
        // Also called from onDestroy, so a null client is allowed. Nulling the client lets a later
        // activate create a new one.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

}
