/*
 * Sets up a Robolectric headset profile with one connected device and lets BluetoothHeadsetManager
 * connect its proxy. It then checks that the device was posted to the statistics endpoint with its
 * address, its name and the device serial. It also checks that the app marked itself logged in and
 * showed a success toast. The player from AppTest runs the app until it idles, and the teardown
 * resets the static headset and login state so that later tests start unregistered.
 */
package com.pelledor.carbluetooth.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.List;

import stubs.backend.BackendServer;

/** The headset registration (BluetoothHeadsetManager): a connected headset, the backend's check. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothHeadsetTest extends AppTest {

    @After
    public void headsetGone() {
        // as the app does when the headset goes: its state is static and would outlive this test
        BluetoothHeadsetManager.releaseHeadset();
        AppConfig.isLoggedIn = false;
        AppConfig.isHeadsetRegistered = false;
    }

    @Test
    public void aConnectedHeadsetIsRegisteredWithTheBackend() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        shadowOf(device).setName("CarKit");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        // The default adapter hands this headset back when the app asks for the HEADSET profile
        // proxy, so the device added above is the one the app finds connected.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(player.app).grantPermissions(Manifest.permission.BLUETOOTH);

        // what AppConfig.onCreate starts once Bluetooth is allowed
        BluetoothHeadsetManager.connectHeadsetProxy();
        // settle runs the main looper and waits while OkHttp threads are busy, so the registration
        // has reached the backend and its reply has been handled before the asserts.
        player.settle();

        List<String> received = BackendServer.received("statistics/");
        // Only the last body received on the path is read, so earlier posts from other tests do
        // not matter.
        JSONObject sent = new JSONObject(received.get(received.size() - 1));
        assertEquals("00:1A:7D:DA:71:13", sent.getString("address"));
        assertEquals("CarKit", sent.getString("name"));
        assertEquals(AppConfig.deviceSerial, sent.getString("device_id"));
        assertTrue(AppConfig.isLoggedIn);
        // news() returns only the rows and toasts added since its previous call, so the toast must
        // come from this registration.
        assertTrue(player.news().contains("[toast] 耳机CarKit验证成功"));
    }
}
