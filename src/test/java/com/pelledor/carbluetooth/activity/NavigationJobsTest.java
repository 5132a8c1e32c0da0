/*
 * Covers destination search and turn-by-turn navigation. A spoken destination opens
 * NaviListActivity, and a spoken ordinal or a tapped row opens MapNavigationActivity with the
 * chosen place. A start point is added for a named origin or the fix the list was searched from.
 * Leaving navigation must say 退出导航 and release the GPS listeners. Other tests drive the navigation
 * screen's voice button and route settings popup, checking what they store in SettingsStore and
 * which strategies AMapNavi receives. The navigation() helper resets MapNavigationActivity's
 * static voiceOff and navigationMode, so each of those tests starts as a fresh launch.
 */
package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.SettingsStore;
import com.pelledor.carbluetooth.speech.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** map/navigation: the destination list (NaviListActivity) and the navigation (MapNavigationActivity). */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest extends AppTest {

    @Test
    public void aDestinationChosenByVoiceIsNavigatedToWithItsGuidanceSpoken() throws Exception {
        player.say("导航到武汉大学");
        assertEquals(NaviListActivity.class.getName(), opened(lastOpened()));
        RecyclerView rows = player.front().findViewById(R.id.rv_navi);
        // Three candidates come back for 武汉大学, and the first laid-out row carries the exact name.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("武汉大学", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertTrue(spoken().contains("[TTS] 找到多个地址，请问您要去第几个"));

        player.say("第一个");
        Intent navigation = lastOpened();
        assertEquals(MapNavigationActivity.class.getName(), opened(navigation));
        assertEquals("武汉大学", navigation.getStringExtra("to"));
        // the route starts at the fix the list was searched from
        assertEquals(30.5431, navigation.getDoubleExtra("fLatitude", 0), 1e-6);
        assertTrue(player.front() instanceof MapNavigationActivity);
        // 326米 is the full route length read out when guidance starts.
        assertTrue(spoken().contains("[TTS] 开始导航，全程326米"));

        player.close();
        // trim() drops the newline after the last print, so 退出导航 must be the final thing spoken.
        assertTrue(spoken().trim().endsWith("[TTS] 退出导航"));
        assertFalse(AppConfig.isNavigating);
        LocationManager gps = (LocationManager) player.app.getSystemService(Context.LOCATION_SERVICE);
        // An empty listener set for the GPS provider shows that leaving navigation removed its
        // location update requests.
        assertTrue(shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void leavingTheListStopsTheMicrophone() throws Exception {
        player.say("导航到武汉大学");
        // The list prompt keeps the microphone open for an ordinal; back() must close it.
        assertTrue(SpeechRecognizer.getInstance().isListening());
        back();
        assertTrue(player.front() instanceof MainActivity);
        assertFalse(SpeechRecognizer.getInstance().isListening());
    }

    /** Navigation to 武汉大学 as a fresh start of the app opens it: not muted, no broadcast mode in use yet. */
    private Activity navigation() throws Exception {
        // These static fields outlive each screen and would carry an earlier test's mute state and
        // mode, so reflection resets them before the screen starts.
        ReflectionHelpers.setStaticField(MapNavigationActivity.class, "voiceOff", false);
        ReflectionHelpers.setStaticField(MapNavigationActivity.class, "navigationMode", 0);
        MapNavigationActivity.start(player.app, "武汉大学", 30.5403, 114.3645);
        player.settle();
        return player.front();
    }

    private View settingsPopup(Activity screen) throws Exception {
        tap(screen.findViewById(R.id.navi_settings));
        // The popup is outside the activity's view tree, so its content is taken from
        // Robolectric's record of the latest PopupWindow shown.
        return shadowOf(player.app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void theVoiceButtonUnmutesToTheBroadcastModeInUse() throws Exception {
        // With isCreate false, the first voice tap stores Mode 0 and the next stores 2. After
        // no_broadcast is confirmed with 完成, Mode is 0, and one tap brings back 2.
        SettingsStore.setBoolean("isCreate", false);
        Activity screen = navigation();
        tap(screen.findViewById(R.id.navi_speech));
        assertEquals(0, SettingsStore.getInt("Mode", -1));
        tap(screen.findViewById(R.id.navi_speech));
        assertEquals(2, SettingsStore.getInt("Mode", -1));

        // muted in the settings, the button unmutes
        View settings = settingsPopup(screen);
        tap(settings.findViewById(R.id.no_broadcast));
        tap(settings.findViewById(R.id.setting_finish));
        assertEquals(0, SettingsStore.getInt("Mode", -1));
        tap(screen.findViewById(R.id.navi_speech));
        assertEquals(2, SettingsStore.getInt("Mode", -1));
    }

    @Test
    public void aStoredSilenceShowsOffAndTheFirstTapUnmutes() throws Exception {
        // With isCreate true and Mode 0 stored, the screen opens muted: guidance is not spoken and
        // the icon shows voice_off.
        SettingsStore.setBoolean("isCreate", true);
        SettingsStore.setInt("Mode", 0);
        Activity screen = navigation();
        assertFalse(spoken().contains("[TTS] 开始导航"));
        ImageView voice = screen.findViewById(R.id.voice_status);
        assertEquals(R.drawable.voice_off, shadowOf(voice.getDrawable()).getCreatedFromResId());

        tap(screen.findViewById(R.id.navi_speech));
        assertEquals(2, SettingsStore.getInt("Mode", -1));
        assertEquals(R.drawable.voice_on, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRefreshPlansWithTheRoutePreferencesJustSet() throws Exception {
        final List<Integer> strategies = new ArrayList<>();
        // AMapNavi's static instance is replaced by a subclass that records each strategy passed
        // to calculateDriveRoute. It still plans the route through the real method.
        ReflectionHelpers.setStaticField(AMapNavi.class, "instance", new AMapNavi() {
            @Override
            public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                               int strategy) {
                strategies.add(strategy);
                return super.calculateDriveRoute(from, to, wayPoints, strategy);
            }
        });
        SettingsStore.setBoolean("isCreate", false);
        Activity screen = navigation();
        View settings = settingsPopup(screen);
        tap(settings.findViewById(R.id.highspeed_priority));
        tap(settings.findViewById(R.id.detailed_broadcast));
        tap(settings.findViewById(R.id.setting_finish));
        tap(screen.findViewById(R.id.navi_refresh));

        // The first plan comes from opening the screen, and the two later ones follow the changed
        // preferences. So the second must differ from the first, and the refresh must reuse the
        // second's strategy.
        assertEquals(3, strategies.size());
        assertNotEquals(strategies.get(0), strategies.get(1));
        assertEquals(strategies.get(1), strategies.get(2));
        assertTrue(spoken().contains("[TTS] 路线已刷新"));
    }

    @Test
    public void aRowTappedIsNavigatedToFromTheCurrentPosition() throws Exception {
        player.say("导航到武汉大学");
        RecyclerView rows = player.front().findViewById(R.id.rv_navi);
        tap(rows.getChildAt(1));

        Intent navigation = lastOpened();
        assertEquals("武汉大学中南医院", navigation.getStringExtra("to"));
        // A tapped row carries no fLatitude extra, so the route starts from the current position
        // rather than from a searched fix.
        assertFalse(navigation.hasExtra("fLatitude"));
        assertTrue(player.front() instanceof MapNavigationActivity);
        assertTrue(spoken().contains("[TTS] 开始导航，全程"));
    }

    @Test
    public void aNamedOriginIsGeocodedAndTheRoutePlannedFromIt() throws Exception {
        player.say("从汉口火车站导航到武汉大学");
        assertEquals(NaviListActivity.class.getName(), opened(lastOpened()));

        player.say("第一个");
        Intent navigation = lastOpened();
        assertEquals("武汉大学", navigation.getStringExtra("to"));
        // The named origin is geocoded, and its coordinates go out as fLatitude and fLongitude.
        assertEquals(30.6180, navigation.getDoubleExtra("fLatitude", 0), 1e-6);
        assertEquals(114.2560, navigation.getDoubleExtra("fLongitude", 0), 1e-6);
        assertTrue(spoken().contains("[TTS] 开始导航，全程"));

        // a start place in another city is geocoded in that city
        back();
        player.say("从北京站导航到上海虹桥站");
        player.say("第一个");
        assertEquals("上海虹桥站", lastOpened().getStringExtra("to"));
        // The start latitude must come from the origin in its own city, not from the current city.
        assertEquals(39.9029, lastOpened().getDoubleExtra("fLatitude", 0), 1e-6);
    }

    @Test
    public void aChoiceOutOfTheListIsAskedAgain() throws Exception {
        player.say("导航到武汉大学");
        // 第五个 is past the three rows, so the list stays in front and the prompt is repeated; a
        // valid ordinal said afterwards still works.
        player.say("第五个");
        assertTrue(player.news().contains("[chat] type 1: 选择错误,请选择列表内的序号，比如:第一个"));
        assertTrue(player.front() instanceof NaviListActivity);

        player.say("第一个");
        assertEquals("武汉大学", lastOpened().getStringExtra("to"));
    }

    @Test
    public void theRouteSettingsWindowStartsFromTheStoredSettings() throws Exception {
        player.say("导航到武汉大学");
        player.say("第一个");
        // an option turned on, then the window closed without 完成
        tap(settingsPopup(player.front()).findViewById(R.id.not_highspeed));
        // dismiss() closes the popup without 完成, so the not_highspeed choice must not be stored.
        shadowOf(player.app).getLatestPopupWindow().dismiss();

        // Reopening builds the window from the stored settings. Finishing at once must leave
        // Avoidhightspeed false and Mode 2, with no 设置成功 spoken.
        tap(settingsPopup(player.front()).findViewById(R.id.setting_finish));
        assertFalse(SettingsStore.getBoolean("Avoidhightspeed", true));
        assertEquals(2, SettingsStore.getInt("Mode", -1));
        assertFalse(spoken().contains("设置成功"));
    }
}
