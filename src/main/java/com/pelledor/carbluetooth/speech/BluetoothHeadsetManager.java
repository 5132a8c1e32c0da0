/*
 * Keeps static, process-wide state for one Bluetooth headset and routes the voice microphone
 * through its SCO link. connectHeadsetProxy asks the adapter for a HEADSET profile proxy; when the
 * system binds it, profileListener records the first connected device, uploads its address and
 * name and posts HeadsetState(true). startScoMic and stopScoMic switch SCO on and off around
 * speech input, and audioFocusListener pauses or resumes MusicPlayer and toggles SCO as audio
 * focus moves. All fields are static and shared with callers such as SpeechRecognizer, and the SCO
 * methods do nothing until profileListener has set connectedDevice.
 */
package com.pelledor.carbluetooth.speech;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.bluetooth.BluetoothScoBroadcastReceiver;
import com.pelledor.carbluetooth.event.Label;
import com.pelledor.carbluetooth.event.HeadsetState;
import com.pelledor.carbluetooth.util.HttpUtil;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.ToastUtil;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothHeadsetManager {

    /**
     * Set only by profileListener and cleared on service disconnect or releaseHeadset; every
     * connection check reads this field.
     */
    public static BluetoothDevice connectedDevice;
    /**
     * address and deviceName are not cleared by releaseHeadset, so they keep the last device's
     * values; uploadDeviceInfo needs both non-null.
     */
    public static String address;
    public static String deviceName;
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothHeadset headset;
    private static AudioManager audioManager;

    /**
     * Handed to getProfileProxy; the system calls it once the HEADSET proxy is bound, after
     * connectHeadsetProxy has already returned.
     */
    private static BluetoothProfile.ServiceListener profileListener
            = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                headset = (BluetoothHeadset) proxy;
                if (headset == null) return;

                List<BluetoothDevice> devices = headset.getConnectedDevices();
                // With no connected device nothing is stored and no HeadsetState is posted, so the
                // next connectHeadsetProxy requests a proxy again.
                if (!devices.isEmpty()) {
                    // Only the first entry is used; with two headsets connected the second is
                    // ignored.
                    connectedDevice = devices.get(0);
                    if (connectedDevice != null) {
                        address = connectedDevice.getAddress();
                        deviceName = connectedDevice.getName();
                        // Runs on every proxy connection, so the same device is uploaded again
                        // after each reconnect.
                        uploadDeviceInfo();
                    }
                    AppLogger.logWarning("BluetoothHeadset MAC address: %s",
                            getHeadsetAddress());

                    // Runtime status:
                    // Bluetooth headset connection status
                    EventBus.getDefault().post(
                            HeadsetState.configure(true));
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                // Only the proxy and device are dropped; bluetoothAdapter is kept for the next
                // request.
                headset = null;
                connectedDevice = null;
            }
        }
    };

    /**
     * Registered by the transient focus requests in startScoMic and requestAudioFocus; it pauses
     * or resumes MusicPlayer and toggles SCO as focus changes.
     */
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener
            = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Auto start music player when gaining audio focus
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Resumes only a loaded, paused, non-looping player whose auto-resume was not
                // turned off by a permanent loss.
                if (AppConfig.isPlayerLoaded && MusicPlayer.getPaused() &&
                        !MusicPlayer.autoResumeDisabled &&
                        !MusicPlayer.getLooping()) {
                    MusicPlayer.resume();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // A transient loss pauses without setting autoResumeDisabled, so the next
                // AUDIOFOCUS_GAIN resumes playback.
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                    AppConfig.isPaused = true;
                    // Blocks the automatic resume in the gain branch until something clears this
                    // flag.
                    MusicPlayer.autoResumeDisabled = true;
                }
                // Also releases SCO, unless a call is active, since stopScoMic returns early while
                // AppConfig.isInCall is set.
                stopScoMic();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                    MusicPlayer.autoResumeDisabled = true;
                }
                startScoMic();
            } else if (focusChange == 0) {
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.pause();
                    MusicPlayer.autoResumeDisabled = true;
                }
            } else if (focusChange > 0) startScoMic();
        }
    };

    /**
     * This method will only try to obtain a bluetooth headset proxy
     * object if there is no already connected headset yet.
     *
     * @return <tt>true</tt> if there is a bluetooth headset connected
     */
    public static boolean connectHeadsetProxy() {
        // Fetched before the early return so later SCO calls have a manager even when a device is
        // already known.
        if (audioManager == null) {
            audioManager = (AudioManager)
                    AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
        }

        // Returns early only once profileListener has recorded a device; a bound proxy with no
        // connected device still leads to a fresh request.
        if (connectedDevice != null) return true;

        // BluetoothManager is available from API 18; older releases use the static default
        // adapter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            BluetoothManager bluetoothManager = (BluetoothManager)
                    AppConfig.appContext.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (bluetoothAdapter != null) {
            // Closes the earlier proxy before asking again, so repeated calls replace it instead
            // of opening another.
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            bluetoothAdapter.getProfileProxy(AppConfig.appContext,
                    profileListener, BluetoothProfile.HEADSET);
        }
        // Returns false even when a request was sent. Success is reported later by profileListener
        // posting HeadsetState(true).
        return false;
    }

    /**
     * SCO is stopped first, while connectedDevice is still set, because stopScoMic does nothing
     * once isHeadsetConnected is false.
     */
    public static void releaseHeadset() {
        stopScoMic();

        if (headset != null)
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);

        headset = null;
        connectedDevice = null;
        bluetoothAdapter = null;
    }

    public static boolean isHeadsetConnected() {
        return (connectedDevice != null);
    }

    public static String getHeadsetAddress() {
        // Reads the live device object, not the cached address field; an empty string means no
        // headset.
        return isHeadsetConnected() ? connectedDevice.getAddress() : "";
    }

    /**
     * Requests transient focus, routes audio to Bluetooth SCO and registers the SCO receiver;
     * returns false with no side effects when no headset is recorded or SCO is already on.
     */
    public static boolean startScoMic() {
        // isScoOn creates audioManager when it is still null, so the calls below have a manager.
        if (isHeadsetConnected() && !isScoOn()) {
            if (audioManager != null) {
                audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setBluetoothScoOn(true);
            BluetoothScoBroadcastReceiver.register(AppConfig.appContext);
            audioManager.startBluetoothSco();
            AppLogger.logWarning("Start Mic");
            return true;
        }
        return false;
    }

    /**
     * Returns false during a call so the call keeps its SCO audio; otherwise it also clears
     * AppConfig.isEnabled.
     */
    public static boolean stopScoMic() {
        if (isHeadsetConnected() && isScoOn()) {
            if (AppConfig.isInCall) return false;

            AppConfig.isEnabled = false;
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            AppLogger.logWarning("Stop Mic");
            return true;
        }
        return false;
    }

    /**
     * Posts device serial, headset address and name, OS type and phone model as JSON to
     * AppConfig.statisticsUrl, then sets login and registration flags from the reply.
     */
    public static void uploadDeviceInfo() {
        // Without both values it only requests a proxy; profileListener fills them and calls this
        // method again.
        if (address == null || deviceName == null) {
            BluetoothHeadsetManager.connectHeadsetProxy();
            return;
        }

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("device_id", AppConfig.deviceSerial)
                    .put("address", address)
                    .put("name", deviceName)
                    .put("ostype", "Android")
                    .put("phonemodel", Build.MODEL)
                    .put("company", "examplecompany");

            HttpUtil.postJson(AppConfig.statisticsUrl, jsonRequest.toString(),
                    new Callback() {
                        @Override
                        public void onFailure(Call call, IOException exception) {
                            // A network failure only logs; the login and registration flags keep
                            // their previous values.
                            AppLogger.logError("Posting Json message failed! "
                                             + "Exception: %s", exception.toString());
                        }

                        @Override
                        public void onResponse(Call call, Response response)
                                                throws IOException {
                            final String jsonResponse =
                                    response.body().string();

                            try {
                                JSONObject jsonBody =
                                        new JSONObject(jsonResponse);
                                // A missing or non-numeric result_code gives -1 and falls into the
                                // failure branch.
                                int resultCode = jsonBody.optInt("result_code",
                                                                 -1);  // -1 not successful

                                if (resultCode == 1) {  // result code success
                                    JSONObject result =
                                            jsonBody.optJSONObject("data");

                                    if (result != null) {
                                        // A missing verfiycode defaults to 10003, which is not
                                        // 20003 and so counts as not logged in.
                                        int verify = result.optInt(
                                                "verfiycode",
                                                10003);
                                        String message = result.optString(
                                                "message",
                                                "网络异常，请检查您的网络");

                                        // Only 20003 sets isLoggedIn; any other code clears it and
                                        // posts a BluetoothDialog label.
                                        if (verify == 20003) {
                                            AppConfig.isLoggedIn = true;
                                            ToastUtil.showToast(message, Toast.LENGTH_LONG);
                                        } else if (verify != 20003) {
                                            AppConfig.isLoggedIn = false;
                                            EventBus.getDefault()
                                                    .post(new Label("BluetoothDialog"));
                                        }
                                    }
                                    // Set whenever result_code is 1, even if data is absent or
                                    // verification failed.
                                    AppConfig.isHeadsetRegistered = true;
                                } else {
                                    AppConfig.isLoggedIn = false;
                                    ToastUtil.showToast("网络异常，请检查您的网络",
                                            Toast.LENGTH_LONG);
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }
            );
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Same focus request as startScoMic without touching SCO; does nothing until audioManager
     * exists.
     */
    public static void requestAudioFocus() {
        if (audioManager != null) {
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    /**
     * Creates audioManager on first use, so this works before connectHeadsetProxy has run.
     */
    public static boolean isScoOn() {
        return audioManager == null ?
                (audioManager = (AudioManager) AppConfig.appContext
                        .getSystemService(Context.AUDIO_SERVICE))
                        .isBluetoothScoOn() :
                audioManager.isBluetoothScoOn();
    }
}
