/*
 * Speaks device-setting sentences to the running app and checks either the system state it changes
 * through Robolectric's shadowed services, or the settings screen it opens where Android leaves
 * the change to the user. Each test first sets a known state, so the reply's effect shows as a
 * measurable difference: adapter off, Wi-Fi on, volume 5, brightness 100.
 */
package com.pelledor.carbluetooth.botbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.pelledor.carbluetooth.AppTest;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.model.VoiceReply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Phone settings said to the app: the device state it changes, or the settings screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppTest {

    @Test
    public void bluetoothAndWifiAreSwitched() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts off, so the enabled state after the sentence can only come from the
        // app.
        shadowOf(bluetooth).setEnabled(false);
        assertEquals("已为您打开蓝牙", say("打开蓝牙").getMessage());
        assertTrue(bluetooth.isEnabled());

        WifiManager wifi = (WifiManager) player.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        assertEquals("已为您关闭WiFi", say("关闭wifi").getMessage());
        // The lowercase "wifi" in the sentence must still switch Wi-Fi off.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void mobileNetworkAndAirplaneModeAreLeftToTheUser() throws Exception {
        // These two only answer with a message and change no state.
        assertEquals("由于android系统安全机制，无法自动开启移动网络，请手动开启", say("打开移动网络").getMessage());
        assertEquals("由于android系统安全机制，无法自动开启飞行模式，请手动开启", say("打开飞行模式").getMessage());

        say("查看网络设置");
        // Asking to see the network settings opens the wireless settings screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, lastSent().getAction());
    }

    @Test
    public void volumeStepsUpAndDownAndItsSettingsOpen() throws Exception {
        AudioManager audio = (AudioManager) player.app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5 makes one step visible: up to 6, then back to 5, one unit per sentence.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        assertEquals("已为您调高音量", say("调大音量").getMessage());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        say("声音小一点");
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        say("查看音量");
        // Asking to see the volume opens the sound settings screen.
        assertEquals(Settings.ACTION_SOUND_SETTINGS, lastSent().getAction());
    }

    @Test
    public void brightnessStepsUpInManualMode() throws Exception {
        Settings.System.putInt(player.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        assertEquals("已为您调高亮度", say("调亮屏幕").getMessage());
        // Raising the brightness also switches the mode to manual.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(player.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // One step raises the brightness by 35: 100 + 35 = 135.
        assertEquals(135, Settings.System.getInt(player.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // the user has not let the app write the system settings: it asks for it and opens that screen
        shadowOf((AppOpsManager) player.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                player.app.getApplicationInfo().uid, player.app.getPackageName(), AppOpsManager.MODE_ERRORED);
        say("调暗屏幕");
        // Without the write-settings permission, brightness stays at 135.
        assertEquals(135, Settings.System.getInt(player.app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        List<VoiceReply> rows = MessageHistory.getMessages();
        // The permission request is the second-newest row, not the newest.
        assertEquals("请允许修改系统设置权限", rows.get(rows.size() - 2).getMessage());
        // The app opens the screen where the user can grant the write-settings permission.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, lastSent().getAction());
    }
}
