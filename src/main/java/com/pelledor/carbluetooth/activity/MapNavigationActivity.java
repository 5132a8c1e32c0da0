/*
 * Runs turn-by-turn driving navigation to one destination with the AMap navigation SDK, and adds
 * the app's own controls for voice, route refresh, view mode and settings over the map. Static
 * start helpers pass the destination, and optionally the origin, as intent extras; onCreate reads
 * them, registers this activity as the engine's listener and builds the view. When the engine
 * reports that it is ready, stored settings choose the route strategy and broadcast mode. The
 * start and end points are then resolved from coordinates, a one-shot location fix or place-name
 * lookups, and a route is calculated; success starts GPS navigation, while any failure finishes
 * the activity. Guidance text, settings changes, finish requests and listening or volume updates
 * arrive through engine callbacks and main-thread EventBus subscribers, and several static flags
 * carry north-up, voice-off, broadcast mode and the refresh time across instances.
 */
package com.pelledor.carbluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.data.SettingsStore;
import com.pelledor.carbluetooth.event.Label;
import com.pelledor.carbluetooth.event.Level;
import com.pelledor.carbluetooth.event.NaviSettingEvent;
import com.pelledor.carbluetooth.event.TextState;
import com.pelledor.carbluetooth.event.ListeningState;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.speech.TtsSpeaker;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.LocationPoiHelper;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.view.customView.NaviSettingPopupWindow;
import com.pelledor.carbluetooth.view.customView.WaveView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the navigation engine in initData, so every AMapNaviListener callback below is
 * delivered to this activity; most are left empty.
 */
public class MapNavigationActivity extends BaseActivity implements AMapNaviListener {
    private AMapNaviView naviView;
    private AMapNavi naviEngine;
    /**
     * Set once the first route calculation succeeds; nothing in this activity reads it.
     */
    private boolean routeCalculated;

    /**
     * Start and end lists, each sized for one point. They are filled while the engine initializes,
     * and the refresh button and route-setting changes pass them back to the engine again. When no
     * origin can be found, startPoints stays empty.
     */
    final ArrayList<NaviLatLng> startPoints = new ArrayList<NaviLatLng>(1);
    final ArrayList<NaviLatLng> endPoints = new ArrayList<NaviLatLng>(1);
    /**
     * Strategy code from naviEngine.strategyConvert, built from the avoid-congestion,
     * avoid-highway, avoid-toll, highway-first and multiple-routes flags; its default value of 0
     * is used until onInitNaviSuccess assigns it.
     */
    private int strategy;
    private String fromAddress;
    private String fromCity;
    private String toAddress;
    private String toCity;
    private NaviLatLng fromPoint;
    private NaviLatLng toPoint;


    /**
     * Points at the live activity from onCreate until onDestroy, which clears it only if it still
     * refers to that same instance, so a newer activity's reference is kept.
     */
    public static MapNavigationActivity instance = null;
    /**
     * Per-instance gate for spoken guidance in onGetNavigationText; it is cleared when the stored
     * broadcast mode is 0 or the user mutes.
     */
    private boolean voiceEnabled = true;

    private ImageView settingsButton;
    private NaviSettingPopupWindow settingsPopup;

    private LinearLayout speechLayout;
    private ImageView voiceStatusImage;
    /**
     * Static, so the 30-second refresh throttle applies across activity instances; starting at 0
     * lets the first refresh always go through.
     */
    private static long lastRefreshTime = 0;
    private LinearLayout refreshLayout;
    private LinearLayout layout3d;
    private ImageView viewSwitchImage;
    private TextView viewSwitchText;
    private LinearLayout speedButtonLayout;
    private TextView carSpeedText;
    private ImageView speechButton;
    private WaveView waveView;
    /**
     * Last nonzero broadcast mode, which is written back to the store when voice is turned on
     * again; it is static and survives new instances.
     */
    private static int navigationMode;
    /**
     * True shows north-up (engine mode 1) and false shows car-heading-up (mode 0); the value is
     * loaded from the "isNorth" setting in initView.
     */
    private static boolean northUp = true;
    private AMapNaviViewOptions viewOptions;
    /**
     * Static mirror of the mute state, which decides which branch the voice button takes.
     */
    private static boolean voiceOff = false;
    /**
     * Kept so onDestroy can pass the same listener to removeUpdates.
     */
    private LocationListener speedListener;

    /**
     * Opens navigation to given coordinates and starts from the device's position;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void start(Context context, String address, double latitude, double longitude) {
        Intent intent = new Intent(context, MapNavigationActivity.class);
        intent.putExtra("to", address);
        intent.putExtra("toLatitude", latitude);
        intent.putExtra("toLongitude", longitude);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as start, but it also passes the origin; initData only builds fromPoint when fLatitude
     * is present.
     */
    public static void startWithOrigin(Context context, String to, double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        Intent intent = new Intent(context, MapNavigationActivity.class);
        intent.putExtra("to", to);
        intent.putExtra("toLatitude", toLatitude);
        intent.putExtra("toLongitude", toLongitude);
        intent.putExtra("fLatitude", fromLatitude);
        intent.putExtra("fLongitude", fromLongitude);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Chooses an engine overload. With no start point the engine is given only the end list, so it
     * plans from its own position, and an error is logged. Otherwise the start and end lists are
     * both passed. When the engine is null nothing is calculated.
     */
    private void calculateRoute(List<NaviLatLng> startPoints, List<NaviLatLng> endPoints) {
        if (startPoints.isEmpty()) {
            // 当无法定位时，使用导航自带的定位
            if (naviEngine != null) {
                naviEngine.calculateDriveRoute(endPoints, null, strategy);
            }
            AppLogger.logError("导航定位失败，使用导航自带的定位");
        } else {
            if (naviEngine != null) {
                naviEngine.calculateDriveRoute(startPoints, endPoints, null, strategy);
            }
        }
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfo) {

    }

    /**
     * Pauses the music player before speech when the player is loaded and auto-resume is not
     * disabled. The completion callback does nothing, so the music is not resumed here.
     */
    public void speak(String text) {
        if (AppConfig.isPlayerLoaded && !MusicPlayer.autoResumeDisabled)
            MusicPlayer.pause();
        TtsSpeaker.getInstance().speak(text, new TtsSpeaker.SpeakCallback() {
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Saves the route flags and broadcast mode under the same keys that onInitNaviSuccess reads,
     * so the spelling of each key must match in both places.
     */
    public void saveSettings(boolean avoidcongestion, boolean avoidhighspeed, boolean avoidcost, boolean hightspeed,
                             boolean multipleroutes, int mode)
    {
        SettingsStore.setBoolean("Congestion", avoidcongestion);
        SettingsStore.setBoolean("Avoidhightspeed", avoidhighspeed);
        SettingsStore.setBoolean("Cost", avoidcost);
        SettingsStore.setBoolean("Hightspeed", hightspeed);
        SettingsStore.setBoolean("Multiple", multipleroutes);
        SettingsStore.setInt("Mode", mode);
    }

    /**
     * Returns the base context's resources instead of the activity's own.
     */
    @Override
    public Resources getResources(){
        return this.getBaseContext().getResources();
    }

    @Override
    public void hideCross() {

    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void hideModeCross() {

    }

    /**
     * Reads the trip from the intent. The address and city strings are null when their extras are
     * absent. The coordinate extras use -1 as the "absent" default, so a point is only built when
     * its latitude extra was supplied. Example: start() sets toLatitude but no fLatitude, so
     * toPoint is set and fromPoint stays null.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        fromAddress = intent.getStringExtra("from");
        fromCity = intent.getStringExtra("from_city");
        toAddress = intent.getStringExtra("to");
        toCity = intent.getStringExtra("to_city");
        if (intent.getDoubleExtra("toLatitude", -1) != -1)
            toPoint = new NaviLatLng(
                    intent.getDoubleExtra("toLatitude", 0),
                    intent.getDoubleExtra("toLongitude", 0)
            );
        if (intent.getDoubleExtra("fLatitude", -1) != -1)
            fromPoint = new NaviLatLng(
                    intent.getDoubleExtra("fLatitude", 0),
                    intent.getDoubleExtra("fLongitude", 0)
            );
        // Gets the shared engine from the application context and adds this activity as a
        // listener, so the init and route callbacks arrive here.
        naviEngine = AMapNavi.getInstance(AppConfig.appContext);
        if (naviEngine != null)
            naviEngine.addAMapNaviListener(this);

        // Global flag that is raised here and lowered in onDestroy.
        AppConfig.isNavigating = true;
    }

    /**
     * Must run after initData and before naviView.onCreate, because this method assigns naviView
     * and the panels that the engine callbacks later touch.
     */
    @Override
    protected void initView() {
        // 获取AMapNaviView与配置器
        naviView = findViewById(R.id.nav_view);
        viewOptions = naviView.getViewOptions();

        // 初始化按钮
        speechLayout = (LinearLayout) findViewById(R.id.navi_speech);
        // The speech, refresh and 3D panels start hidden; onLockMap shows them only when the map
        // is unlocked.
        speechLayout.setVisibility(View.GONE);
        speechLayout.setOnClickListener(this);
        voiceStatusImage = (ImageView) findViewById(R.id.voice_status);
        voiceStatusImage.setImageResource(R.drawable.voice_on);
        refreshLayout = (LinearLayout) findViewById(R.id.navi_refresh);
        refreshLayout.setVisibility(View.GONE);
        refreshLayout.setOnClickListener(this);
        layout3d = (LinearLayout) findViewById(R.id.navi_3d);
        layout3d.setVisibility(View.GONE);
        layout3d.setOnClickListener(this);
        viewSwitchImage = (ImageView) findViewById(R.id.view_switch);
        // Restores the last view mode, defaulting to car-heading-up, and sets the icon, label and
        // engine mode to match.
        northUp = SettingsStore.getBoolean("isNorth", false);
        viewSwitchImage.setImageResource(northUp ? R.drawable.navi_2d : R.drawable.navi_3d);
        // 导航视图模式：1 为正北朝上，0 为车头朝上
        if (northUp)
            naviView.setNaviMode(1);
        else
            naviView.setNaviMode(0);
        viewSwitchText = (TextView) findViewById(R.id.view_switch_text);
        if (northUp)
        viewSwitchText.setText("正北");
        else
            viewSwitchText.setText("2D车头");
        speedButtonLayout = (LinearLayout) findViewById(R.id.navi_speed_button);
        carSpeedText = (TextView) findViewById(R.id.car_speed);
        speechButton = (ImageView) findViewById(R.id.speech_button);
        waveView = (WaveView) findViewById(R.id.wave_view);
        viewOptions.setLayoutVisible(true);
        viewOptions.setSettingMenuEnabled(true);
        // 地图晚上是否显示夜间模式
        //Calendar.HOUR_OF_DAY,	返回24小时制的时间
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if(hour >= 19){
            viewOptions.setNaviNight(true);
        }

        naviView.setViewOptions(viewOptions);

        // Forwards view events: cancel closes the activity, a lock change swaps the panels, and
        // the other events take no action.
        naviView.setAMapNaviViewListener(new AMapNaviViewListener() {
            @Override
            public void onNaviSetting() {
            }

            @Override
            public void onNaviCancel() {
                finish();
            }

            @Override
            public boolean onNaviBackClick() {
                // Returning false leaves back-button handling to the navigation view.
                return false;
            }

            @Override
            public void onNaviMapMode(int mode) {

            }

            @Override
            public void onNaviTurnClick() {

            }

            @Override
            public void onNextRoadClick() {

            }

            @Override
            public void onScanViewButtonClick() {

            }

            // A locked map shows only the speed readout. Unlocking hides the speed readout and
            // shows the speech, refresh and 3D buttons. The change is posted to the UI thread.
            @Override
            public void onLockMap(boolean isLock) {
                MapNavigationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isLock) {
                            speechLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.GONE);
                            layout3d.setVisibility(View.GONE);
                            speedButtonLayout.setVisibility(View.VISIBLE);
                        } else {
                            speechLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.VISIBLE);
                            layout3d.setVisibility(View.VISIBLE);
                            speedButtonLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onNaviViewLoaded() {

            }
        });

        settingsButton = (ImageView) findViewById(R.id.navi_settings);
        settingsButton.setOnClickListener(this);
    }

    /**
     * Subscribes to the GPS provider with updates at most every 1000 ms and 10 m, and shows the
     * speed in km/h. Location.getSpeed is in m/s, so it is multiplied by 3.6; for example, 10 m/s
     * becomes 36.0 with the "#.0" pattern.
     */
    public void startSpeedUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, speedListener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                final DecimalFormat speedFormat = new DecimalFormat("#.0");
                MapNavigationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread because the text view can only be changed there.
                        carSpeedText.setText("" + speedFormat.format(location.getSpeed() * 3.6));
                    }
                });
            }
            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        });
    }

    @Override
    public void notifyParallelRoad(int parallelRoadType) {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int way) {
    }

    /**
     * Records a spoken apology in the message history, logs the failure and closes navigation.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {
        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，导航路径规划失败了"));
        AppLogger.logError("Navi route calculation failed!!!");
        finish();
    }

    /**
     * Mode 1 is the GPS mode named in the comment above; navigation starts right after any
     * successful plan, including recalculations.
     */
    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // 1 为GPS实时导航
        if (naviEngine != null) {
            naviEngine.startNavi(1);
        }
        routeCalculated = true;
    }

    /**
     * Handles the four overlay buttons; other view ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles mute. Unmuting writes navigationMode back as the stored Mode, and muting
            // stores 0, which onInitNaviSuccess reads as silent on the next launch. Both branches
            // update voiceEnabled and voiceOff together.
            case R.id.navi_speech:
                if (voiceOff){
                    voiceStatusImage.setImageResource(R.drawable.voice_on);
                    SettingsStore.setInt("Mode", navigationMode);
                    voiceEnabled= true;
                    voiceOff = false;
                }
                else{
                    voiceStatusImage.setImageResource(R.drawable.voice_off);
                    SettingsStore.setInt("Mode", 0);
                    voiceEnabled= false;
                    voiceOff = true;
                }
                break;
            // Throttled to once every 30000 ms. Example: a refresh at time t recalculates; a tap
            // at t+20 s only re-locks the map and speaks a message that the route is already
            // optimal; a tap at t+31 s recalculates again with the saved start and end lists.
            case R.id.navi_refresh:
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastRefreshTime > 30000) {
                    naviEngine.calculateDriveRoute(startPoints, endPoints, null, strategy);
                    speak("路线已刷新");
                    naviView.recoverLockMode();
                    lastRefreshTime = System.currentTimeMillis();
                } else {
                    naviView.recoverLockMode();
                    speak("当前已为最优路线");
                }
                break;
            // Flips between north-up (mode 1) and car-heading-up (mode 0), updates the icon and
            // label to match, and saves the new value under "isNorth".
            case R.id.navi_3d:
                if (!northUp) {
                    viewSwitchImage.setImageResource(R.drawable.navi_2d);
                    viewSwitchText.setText("正北");
                    naviView.setNaviMode(1);
                    northUp = !northUp;
                    SettingsStore.setBoolean("isNorth", northUp);
                } else {
                    viewSwitchImage.setImageResource(R.drawable.navi_3d);
                    viewSwitchText.setText("2D车头");
                    naviView.setNaviMode(0);
                    northUp = !northUp;
                    SettingsStore.setBoolean("isNorth", northUp);
                }
                break;
            // Creates a new popup on each tap and shows it at the bottom centre of the screen; its
            // choices come back as a NaviSettingEvent.
            case R.id.navi_settings:
                settingsPopup = new NaviSettingPopupWindow();
                settingsPopup.showAtLocation((View) findViewById(R.id.navi_settings), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The order of steps matters: the layout must be set before initView looks up views, and
     * naviView must exist before its onCreate. Registering with EventBus here pairs with the
     * unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_navigation);
        initData();
        initView();
        naviView.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        startSpeedUpdates();
        instance = this;
        MusicPlayer.setLooping(false);
    }

    /**
     * Stops speech first, then stops and destroys the engine and view. After that it speaks an
     * exit notice, unregisters from EventBus, removes the GPS listener and clears the static
     * instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TtsSpeaker.getInstance().stop();
        //结束导航
        naviEngine.stopNavi();
        //销毁导航引擎
        naviEngine.destroy();
        //销毁view
        naviView.onDestroy();
        AppConfig.isNavigating = false;
        speak("退出导航");
        EventBus.getDefault().unregister(this);
        MusicPlayer.setLooping(false);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(speedListener);
        if (instance == this)
            instance = null;
    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    /**
     * Any speech in progress is stopped, so the newest guidance cuts in. When voice is disabled,
     * current speech is still stopped but nothing new is spoken.
     */
    @Override
    public void onGetNavigationText(String guidance) {
        String text = guidance;
        if (!voiceEnabled) {
            text = null;
        }
        if (TtsSpeaker.getInstance().isSpeaking())
        TtsSpeaker.getInstance().stop();

        if (text != null)
            speak(text);

    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {

    }

    /**
     * Records a spoken failure message in the history and closes navigation, so no route is
     * attempted.
     */
    @Override
    public void onInitNaviFailure() {
        MessageHistory.addMessage(new VoiceReply(1, "很抱歉，导航初始化失败了"));
        AppLogger.logError("Navi init failed!!!");
        finish();
    }

    /**
     * Fires once the engine is ready, and is the only place where route points are resolved.
     * Errors in the settings step are printed and ignored, so route resolution still runs with the
     * strategy left at 0.
     */
    @Override
    public void onInitNaviSuccess() {
        try {
            if (naviEngine != null) {
                // "isCreate" marks that defaults were saved once. On first run the defaults are
                // avoid congestion and mode 2. If Mode 0 (silent) is stored, voice is disabled and
                // shown off, and navigationMode falls back to 2 so unmuting has a mode to restore.
                if (SettingsStore.getBoolean("isCreate", false)) {
                        strategy = naviEngine.strategyConvert(SettingsStore.getBoolean("Congestion", true),
                                SettingsStore.getBoolean("Avoidhightspeed", false),
                                SettingsStore.getBoolean("Cost", false),
                                SettingsStore.getBoolean("Hightspeed", false),
                                SettingsStore.getBoolean("Multiple", false));
                        if (SettingsStore.getInt("Mode", 2) == 0) {
                            voiceEnabled = false;
                            voiceOff = true;
                            voiceStatusImage.setImageResource(R.drawable.voice_off);
                            navigationMode = 2;
                        } else {
                            naviEngine.setBroadcastMode(SettingsStore.getInt("Mode", 2));
                            navigationMode = SettingsStore.getInt("Mode", 2);
                        }
                }
                else {
                    strategy = naviEngine.strategyConvert(true, false, false, false, false);
                    saveSettings(true, false, false, false, false, 2);
                    navigationMode = 2;
                    SettingsStore.setBoolean("isCreate", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // There are four ways to resolve the points: given origin and destination coordinates, a
        // one-shot location fix plus given destination coordinates, the city coordinates plus a
        // destination place lookup, or origin and destination place lookups chained one after the
        // other.
        if (toPoint != null) {
            if (fromPoint != null) {
                startPoints.add(fromPoint);
                endPoints.add(toPoint);
                calculateRoute(startPoints, endPoints);
            }
            else
                LocationPoiHelper.locateOnce(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // A null fix or a nonzero error code leaves startPoints empty, so
                        // calculateRoute falls back to the engine's own position instead of
                        // failing.
                        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                            startPoints.add(new NaviLatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        }
                        endPoints.add(toPoint);
                        calculateRoute(startPoints, endPoints);
                    }
                });
        } else {
            if (fromAddress == null) {
                // The city coordinates are used as the start only when both are nonzero. Otherwise
                // startPoints stays empty and the engine's own position is used.
                if (AppConfig.cityLatitude != 0 && AppConfig.cityLongitude != 0)
                    startPoints.add(new NaviLatLng(AppConfig.cityLatitude, AppConfig.cityLongitude));
                LocationPoiHelper.findPoiLatLng(toAddress, toCity, new LocationPoiHelper.LatLngCallback() {
                    @Override
                    public void onLatLng(double latitude, double longitude) {
                        endPoints.add(new NaviLatLng(latitude, longitude));
                        calculateRoute(startPoints, endPoints);
                    }

                    // A failed destination lookup is logged and closes navigation; unlike the
                    // chained lookup below, no text event is posted.
                    @Override
                    public void onError(int errorCode) {
                        AppLogger.logError("因对终点\"%s\"定位失败，退出导航", toAddress);
                        finish();
                    }
                });
            } else {
                // The destination lookup starts only after the origin has resolved. Either failure
                // posts a TextState message, logs it and finishes.
                LocationPoiHelper.findPoiLatLng(fromAddress, fromCity, new LocationPoiHelper.LatLngCallback() {
                    @Override
                    public void onLatLng(double latitude, double longitude) {
                        startPoints.add(new NaviLatLng(latitude, longitude));
                        LocationPoiHelper.findPoiLatLng(toAddress, toCity, new LocationPoiHelper.LatLngCallback() {
                            @Override
                            public void onLatLng(double latitude, double longitude) {
                                endPoints.add(new NaviLatLng(latitude, longitude));
                                calculateRoute(startPoints, endPoints);
                            }

                            @Override
                            public void onError(int errorCode) {
                                EventBus.getDefault().post(TextState.configure("因对终点\"" + toAddress + "\"定位失败，退出导航"));
                                AppLogger.logError("因对终点\"%s\"定位失败，退出导航", toAddress);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode) {
                        EventBus.getDefault().post(TextState.configure("因对起点\"" + fromAddress + "\"定位失败，退出导航"));
                        AppLogger.logError("因对起点\"%s\"定位失败，退出导航", fromAddress);
                        finish();
                    }
                });
            }
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    /**
     * Settings arrive from the popup. When no route option changed, only the broadcast mode is
     * acted on, and only if it differs from the stored one; 0 means voice off. When one changed,
     * the five flags form a new strategy and the current route is recalculated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNaviSettingEvent(NaviSettingEvent settings) {
        if (!settings.isRouteChanged()) {
            // The -1 default means an unset Mode always counts as a change. An equal mode does
            // nothing, not even the spoken confirmation.
            if (SettingsStore.getInt("Mode", -1) != settings.getBroadcastMode()) {
                // Mode 0 leaves navigationMode alone, so the voice button can later restore the
                // last audible mode.
                if (settings.getBroadcastMode() == 0) {
                    Log.i("info","触发的模式为0");
                    voiceEnabled = false;
                    voiceOff = true;
                    voiceStatusImage.setImageResource(R.drawable.voice_off);
                }
                else {
                    navigationMode = settings.getBroadcastMode();
                    voiceEnabled = true;
                    voiceOff = false;
                    naviEngine.setBroadcastMode(settings.getBroadcastMode());
                    voiceStatusImage.setImageResource(R.drawable.voice_on);
                }
                speak("设置成功,已切换到"+ settings.getBroadcastText() +"模式");
                // Stored after the branch, so a stored 0 makes the next launch start muted.
                SettingsStore.setInt("Mode", settings.getBroadcastMode());
            }
        } else if  (settings.isRouteChanged()) {
            speak("设置成功,路线已重新规划");
            strategy = naviEngine.strategyConvert(settings.isAvoidCongestion(), settings.isAvoidHighspeed(), settings.isAvoidCost(),
                    settings.isHighspeedPriority(), settings.isMultipleRoutes());
            // Recalculates with the existing start and end lists; the new flags and broadcast mode
            // are then saved for later launches.
            naviEngine.calculateDriveRoute(startPoints, endPoints, null, strategy);
            saveSettings(settings.isAvoidCongestion(), settings.isAvoidHighspeed(), settings.isAvoidCost(),
                    settings.isHighspeedPriority(), settings.isMultipleRoutes(), settings.getBroadcastMode());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        naviView.onPause();
        //暂停导航
        if (naviEngine != null)
            naviEngine.pauseNavi();
    }

    @Override
    public void onPlayRing(int type) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        naviView.onResume();
        //恢复导航
        if (naviEngine != null)
            naviEngine.resumeNavi();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        naviView.onSaveInstanceState(outState);
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {

    }

    /**
     * A "NaviFinish" label closes navigation; any other label is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSimpleEvent(final Label event) {
        switch (event.getLabel()) {
            case "NaviFinish":
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the speech button only while speech recognition is listening.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechRecognitionEvent(ListeningState event) {
        if (event.isListening())
            speechButton.setVisibility(View.VISIBLE);
        else
            speechButton.setVisibility(View.GONE);
    }

    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    /**
     * Maps the value to a drawable level starting at 3000. The cast to int happens before the
     * integer arithmetic. Example: 250 becomes 3000 + 250*6000/500 = 6000, and 500 becomes 9000.
     * The wave radius is a third of the value, so 250 gives about 83.3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeChangeEvent(Level event) {
        speechButton.getDrawable().setLevel(3000 + (int) event.getValue() * 6000 / 500);
        waveView.setMaxRadius(event.getValue() / 3.0f);
    }

    /**
     * Crossing, lane, aimless-mode and camera updates have no effect in this activity; these
     * callbacks are empty.
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }
}
