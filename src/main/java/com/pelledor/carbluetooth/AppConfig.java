/*
 * Holds process-wide state in public static fields that other classes read and write directly, and
 * fills most of it in onCreate. onCreate sets the context, identifiers, backend URLs and storage
 * paths, builds the help tables and the weather icon map, and reads three upload switches from
 * SettingsStore. It then starts the logger, sound effects, message history, the user-actions
 * store, phone listening and a coarse location request. Last, it connects the headset proxy, but
 * only when the BLUETOOTH permission is held. Fields that onCreate does not set keep their Java
 * defaults, or the initial values written here, until other code assigns them.
 */
package com.pelledor.carbluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.baidu.tts.client.SpeechSynthesizer;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.data.SettingsStore;
import com.pelledor.carbluetooth.data.UserActionsStore;
import com.pelledor.carbluetooth.model.MusicInfo;
import com.pelledor.carbluetooth.model.NearbyItem;
import com.pelledor.carbluetooth.model.RestaurantItem;
import com.pelledor.carbluetooth.model.Track;
import com.pelledor.carbluetooth.model.navi.NaviItem;
import com.pelledor.carbluetooth.speech.BluetoothHeadsetManager;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.LocationPoiHelper;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.PermissionHelper;
import com.pelledor.carbluetooth.util.SoundEffect;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Application class. It holds the process-wide state every other class reads, and sets it
 * up in onCreate before any activity starts.
 */
public class AppConfig extends Application {

    public static Context appContext;
    public static ContentResolver contentResolver;
    /**
     * Starts empty; nothing in this class adds to it.
     */
    public static List<Activity> activityStack = new ArrayList<>();
    public static EventBus eventBus;
    public static int defaultThemeId;
    public static String appVersion;
    /**
     * Android ID, or Build.SERIAL when that is null; the uploaders send it as device_id.
     */
    public static String deviceSerial;

    // Backend endpoints, all under the one backend_url setting.
    public static String mainUrl;
    /**
     * Base for operation endpoints such as operation/contact/ used by ContactUploader.
     */
    public static String serviceUrl;
    public static String statisticsUrl;

    public static String ttsOfflineDirName;  // ends with "/"
    public static String rootDirName;  // photos and videos, no trailing separator
    public static String speechMixMode;

    public static boolean isPlayerLoaded;  // a MediaPlayer is loaded
    public static boolean isNavigating;  // the navigation screen is open
    public static boolean isEnabled;  // SCO voice session active
    public static boolean isFirstRun = true;
    public static boolean isChoosingDestination;  // navigation list choice pending
    public static boolean isChoosingNearby;  // nearby list choice pending
    public static boolean isChoosingRestaurant;  // restaurant list choice pending
    public static boolean isVoiceWakeEnabled = true;  // false while a dialogue is open
    public static boolean isLoggedIn;
    public static boolean isHeadsetRegistered;
    public static boolean isPaused;
    public static boolean isInCall;  // phone call in progress
    public static boolean firstSim;
    public static boolean shouldUploadContact;
    public static boolean shouldUploadApp;
    public static int retryCount;

    public static String locationCity;  // city name of the last fix
    public static String locationAddress;  // street address of the last fix
    public static String nearbyPrompt;  // nearby list prompt
    public static String restaurantPrompt;  // restaurant list prompt
    public static String cityAdCode;  // adcode for the traffic query
    public static double cityLatitude;
    public static double cityLongitude;
    public static double userLatitude;
    public static double userLongitude;

    /**
     * These lists and JSON objects stay null until other code fills them, so readers must check
     * for null, as MainActivity.isFmTrack does for fmTracks.
     */
    public static List<NaviItem> naviItems;
    public static List<NearbyItem> nearbyItems;
    public static List<RestaurantItem> restaurantItems;
    public static List<MusicInfo> musicList;
    public static List<Track> fmTracks;
    public static JSONObject songListJson;  // song list
    public static JSONObject fmListJson;  // FM tracks
    public static JSONObject childSongList;

    /**
     * Help titles in first-seen order; each title maps to its operation names in the order added,
     * and each operation name maps to its example sentences.
     */
    public static List<String> helpTitles;
    public static Map<String, List<String>> helpContentsByTitle;
    public static Map<String, List<String>> helpItemsByName;
    /**
     * Keyed by exact weather word; a word not in the map gives null from get.
     */
    public static Map<String, Integer> weatherIconMap;

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext first: SettingsStore and MusicPlayer's static init read it.
        appContext = getApplicationContext();
        contentResolver = getContentResolver();
        eventBus = EventBus.getDefault();
        defaultThemeId = R.style.AppTheme;
        // versionName from the package manager; the fallback is an empty string, not null.
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        // ANDROID_ID can come back null, and then the build serial is used instead.
        deviceSerial = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        if (deviceSerial == null) deviceSerial = Build.SERIAL;

        // The suffixes are appended with no separator, so backend_url must end with one: a value B
        // gives B + "bot/", B + "service/" and B + "statistics/".
        String backendUrl = getString(R.string.backend_url);
        mainUrl = backendUrl + "bot/";
        serviceUrl = backendUrl + "service/";
        statisticsUrl = backendUrl + "statistics/";

        // tts files go under the CarBluetooth/tts/ folder of external storage, while photos and
        // videos go to the public DCIM folder.
        String storage = Environment.getExternalStorageDirectory().getPath();
        ttsOfflineDirName = storage + "/CarBluetooth/tts/";
        rootDirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        speechMixMode = SpeechSynthesizer.MIX_MODE_DEFAULT;
        // Fixed spoken question that asks which numbered restaurant in the list to go to;
        // nearbyPrompt is not set here.
        restaurantPrompt = "为您找到以下餐馆，请问您要去第几个";

        // Builds the help tables and the icon map as fresh collections, so a second call would
        // replace them rather than add to them.
        initHelp();
        initWeatherIcons();

        // Defaults apply when a key is absent: FIRST_SIM true, both upload switches false.
        firstSim = SettingsStore.getBoolean("FIRST_SIM", true);
        shouldUploadContact = SettingsStore.getBoolean("SHOULD_UPLOAD_CONTACT", false);
        shouldUploadApp = SettingsStore.getBoolean("SHOULD_UPLOAD_APP", false);

        AppLogger.init();
        SoundEffect.init(appContext);
        MessageHistory.load();
        // Opens the shared store once here, for the whole process.
        UserActionsStore.Holder.INSTANCE.getStore().open();
        MusicPlayer.startPhoneListening();
        LocationPoiHelper.requestCoarseLocation();
        // Without the permission the proxy is not connected, and onCreate does not try again.
        if (PermissionHelper.hasPermission(Manifest.permission.BLUETOOTH)) {
            BluetoothHeadsetManager.connectHeadsetProxy();
        }
    }

    /**
     * Help screen: groups of jobs, each job with sentences the assistant answers.
     */
    private static void initHelp() {
        helpTitles = new ArrayList<>();
        helpContentsByTitle = new HashMap<>();
        helpItemsByName = new HashMap<>();
        addHelp("导航出行", "导航", "导航去天安门", "从汉口火车站导航到武汉大学");
        addHelp("导航出行", "路况", "中山大道堵不堵");
        addHelp("导航出行", "位置", "我在哪", "武汉大学在哪");
        addHelp("导航出行", "周边", "附近的加油站", "附近有什么川菜馆");
        addHelp("电话短信", "打电话", "打电话给张三", "查看通话记录");
        addHelp("电话短信", "发短信", "给张三发短信说我晚点到");
        addHelp("电话短信", "联系人", "张三的电话是多少", "新建联系人张三13800000000", "删除联系人张三");
        addHelp("天气", "天气查询", "今天天气怎么样", "明天北京天气怎么样");
        addHelp("音乐电台", "音乐", "播放周杰伦的晴天", "播放儿歌小星星");
        addHelp("音乐电台", "电台", "我想听相声");
        addHelp("音乐电台", "播放控制", "暂停", "继续播放", "下一首", "上一首", "停止播放");
        addHelp("生活服务", "新闻", "今天有什么新闻");
        addHelp("生活服务", "股票", "贵州茅台股价多少");
        addHelp("生活服务", "菜谱", "红烧肉怎么做");
        addHelp("生活服务", "网页", "打开百度");
        addHelp("生活服务", "聊天", "你好", "现在几点");
        addHelp("闹钟日程", "闹钟", "每天早上七点叫我", "倒计时五分钟", "查看闹钟");
        addHelp("闹钟日程", "日程", "明天下午三点开会", "明天有什么安排");
        addHelp("手机设置", "打开应用", "打开微信");
        addHelp("手机设置", "系统设置", "打开蓝牙", "打开WiFi", "调大音量", "调高亮度");
        addHelp("手机设置", "拍照录像", "拍照", "录像");
    }

    /**
     * The first call for a title appends the title and creates its list, and every call appends
     * the operation to that list. For example, the two "导航出行" calls for 导航 and 路况 leave one entry
     * in helpTitles, mapped to [导航, 路况]. Examples are keyed by operation name alone, so reusing an
     * operation name under another title would replace its earlier examples. Arrays.asList returns
     * a fixed-size list, so add and remove on it throw.
     */
    private static void addHelp(String title, String operation, String... examples) {
        if (!helpContentsByTitle.containsKey(title)) {
            helpTitles.add(title);
            helpContentsByTitle.put(title, new ArrayList<String>());
        }
        helpContentsByTitle.get(title).add(operation);
        helpItemsByName.put(operation, Arrays.asList(examples));
    }

    /**
     * Weather word (the "X" of "X转Y") to its icon.
     */
    private static void initWeatherIcons() {
        // Exact-key lookup: rain words share one icon and snow words another. 雨夹雪 gets the snow
        // icon because it appears only in the snow loop, and fog and haze share the fog icon.
        weatherIconMap = new HashMap<>();
        weatherIconMap.put("晴", R.drawable.weather_sunny);
        weatherIconMap.put("多云", R.drawable.weather_cloudy);
        weatherIconMap.put("阴", R.drawable.weather_overcast);
        for (String rain : new String[]{"雨", "小雨", "中雨", "大雨", "暴雨", "阵雨", "雷阵雨"}) {
            weatherIconMap.put(rain, R.drawable.weather_rain);
        }
        for (String snow : new String[]{"雪", "小雪", "中雪", "大雪", "暴雪", "阵雪", "雨夹雪"}) {
            weatherIconMap.put(snow, R.drawable.weather_snow);
        }
        weatherIconMap.put("雾", R.drawable.weather_fog);
        weatherIconMap.put("霾", R.drawable.weather_fog);
    }
}
