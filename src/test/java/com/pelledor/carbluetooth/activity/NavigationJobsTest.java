package com.pelledor.carbluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.R;
import com.pelledor.carbluetooth.data.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** map/navigation: the destination list (NaviListActivity) and the navigation (MapNavigationActivity). */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest extends AppTest {

    @Test
    public void aDestinationChosenByVoiceIsNavigatedToWithItsGuidanceSpoken() throws Exception {
        player.say("导航到武汉大学");
        assertEquals(NaviListActivity.class.getName(), opened(lastOpened()));
        RecyclerView rows = player.front().findViewById(R.id.rv_navi);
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
        assertTrue(spoken().contains("[TTS] 开始导航，全程326米"));

        player.close();
        assertTrue(spoken().trim().endsWith("[TTS] 退出导航"));
        assertFalse(AppConfig.isDebugMode);
    }

    @Test
    public void aRowTappedIsNavigatedToFromTheCurrentPosition() throws Exception {
        player.say("导航到武汉大学");
        RecyclerView rows = player.front().findViewById(R.id.rv_navi);
        tap(rows.getChildAt(1));

        Intent navigation = lastOpened();
        assertEquals("武汉大学中南医院", navigation.getStringExtra("to"));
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
        assertEquals(30.6180, navigation.getDoubleExtra("fLatitude", 0), 1e-6);
        assertEquals(114.2560, navigation.getDoubleExtra("fLongitude", 0), 1e-6);
        assertTrue(spoken().contains("[TTS] 开始导航，全程"));
    }

    @Test
    public void aChoiceOutOfTheListIsAskedAgain() throws Exception {
        player.say("导航到武汉大学");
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
        tap(player.front().findViewById(R.id.navi_settings));
        tap(shadowOf(player.app).getLatestPopupWindow().getContentView().findViewById(R.id.not_highspeed));
        shadowOf(player.app).getLatestPopupWindow().dismiss();

        tap(player.front().findViewById(R.id.navi_settings));
        tap(shadowOf(player.app).getLatestPopupWindow().getContentView().findViewById(R.id.setting_finish));
        assertFalse(SettingsStore.getBoolean("Avoidhightspeed", true));
        assertEquals(2, SettingsStore.getInt("Mode", -1));
        assertFalse(spoken().contains("设置成功"));
    }
}
