/*
 * Runs one speech recognition session at a time through the speech SDK's event manager and relays
 * results, volume and listening state over EventBus. startListening sends asr.start; the SDK then
 * calls onEvent with ready, partial, finish, error, end and volume events, and a final partial
 * result goes to VoiceCommandHandler. Around each session it pauses or resumes MusicPlayer, stops
 * the Bluetooth SCO mic through BluetoothHeadsetManager and re-asks pending destination or search
 * choices. It also reconnects or releases the headset on HeadsetState events.
 */
package com.pelledor.carbluetooth.speech;

import android.Manifest;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.botbackend.VoiceCommandHandler;
import com.pelledor.carbluetooth.data.MessageHistory;
import com.pelledor.carbluetooth.event.Label;
import com.pelledor.carbluetooth.event.Level;
import com.pelledor.carbluetooth.event.TextState;
import com.pelledor.carbluetooth.event.HeadsetState;
import com.pelledor.carbluetooth.event.ListeningState;
import com.pelledor.carbluetooth.model.VoiceReply;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.PermissionHelper;
import com.pelledor.carbluetooth.util.SoundEffect;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SpeechRecognizer class works as an agent to handle speech recognition
 * through the Baidu speech SDK. It is implemented as a singleton.
 */
public class SpeechRecognizer implements EventListener {

    /**
     * Created by getInstance and reset by release, so the next getInstance builds a new one with
     * fresh registrations.
     */
    private static SpeechRecognizer instance;
    private EventManager eventManager;
    /**
     * Sent unchanged with every start, stop and cancel; it asks for volume events, which arrive as
     * asr.volume, and no audio data.
     */
    private String recognizerParams = "{\"accept-audio-data\":false,"
            + "\"disable-punctuation\":false,"
            + "\"accept-audio-volume\":true,\"pid\":1536,"
            + "\"sound_end\":0x7f070005,"
            + "\"sound_cancel\":0x7f070000,"
            + "\"sound_error\":0x7f070001}";
    /**
     * True from startListening() until a final partial result, a finish, an error or a cancel. It
     * prevents a second start while one is running.
     */
    private boolean recording;
    /**
     * Optional; when null, onReady and onFinish are simply skipped.
     */
    private SpeechCallback callback;

    /**
     * Registers for both SDK events and EventBus HeadsetState events; release() undoes both.
     */
    private SpeechRecognizer() {
        eventManager = EventManagerFactory.create(AppConfig.appContext, "asr");
        eventManager.registerListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * The first call also registers the new instance with the SDK and EventBus.
     */
    public static SpeechRecognizer getInstance() {
        if (instance == null) {
            instance = new SpeechRecognizer();
        }

        return instance;
    }

    /**
     * Codes 1 to 9 map to fixed messages; any other code, such as 10, gives the generic prefix
     * followed by that number.
     */
    public String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case 1:
                return "连接超时";
            case 2:
                return "网络问题";
            case 3:
                return "音频问题";
            case 4:
                return "服务端错误";
            case 5:
                return "其它客户端错误";
            case 6:
                return "没有语音输入";
            case 7:
                return "没有匹配的识别结果";
            case 8:
                return "引擎忙";
            case 9:
                return "权限不足";
            default:
                return "语音识别失败:" + errorCode;
        }
    }

    public void setCallback(SpeechCallback callback) {
        this.callback = callback;
    }

    /**
     * The permission request runs on every call, even when the start itself is then ignored.
     */
    public void startListening() {
        PermissionHelper.requestPermissionQuietly(
                Manifest.permission.RECORD_AUDIO);

        // A second call while recording is ignored, so only one asr.start is outstanding.
        if (!recording) {
            recording = true;

            eventManager.send("asr.start", recognizerParams,
                    null, 0, 0);
            // Update state indicator
            EventBus.getDefault().post(ListeningState.configure(true));
            AppLogger.logDebug("Speech recognition started");
        }
    }

    /**
     * recording stays true here; it is cleared later by the final partial result, finish or error
     * event the stop produces.
     */
    public void stopListening() {
        if (recording) {
            eventManager.send("asr.stop", recognizerParams,
                    null, 0, 0);
        }
    }

    public void cancelListening() {
        if (recording) {
            eventManager.send("asr.cancel", recognizerParams,
                    null, 0, 0);
            // Unlike stop, cancel clears recording and restores music and SCO right here instead
            // of in onEvent.
            recording = false;
            // Update state indicator
            EventBus.getDefault().post(ListeningState.configure(false));
            AppLogger.logDebug("Speech recognition canceled");
            // Resumes only a paused player whose auto-resume is still allowed.
            if (AppConfig.isPlayerLoaded && MusicPlayer.getPaused() &&
                    !MusicPlayer.autoResumeDisabled)
                MusicPlayer.resume();
            if (BluetoothHeadsetManager.isScoOn()) BluetoothHeadsetManager.stopScoMic();
        }
    }

    public boolean isListening() {
        return recording;
    }

    /**
     * Unregisters the listeners and clears the singleton instance.
     */
    public void release() {
        // After release this object must not be used again; getInstance builds a new one.
        eventManager.unregisterListener(this);
        eventManager = null;
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Prompts again for a pending navigation or search selection and
     * leaves it after repeated unsuccessful attempts.
     */
    public void repromptPendingChoice() {
        // The three blocks share one retryCount: at 0 or 1 they re-ask and increment, at 2 they
        // announce exit, post NaviFinish, reset the count and clear the flag, so a user gets two
        // re-prompts before the choice ends.
        if (AppConfig.isChoosingDestination) {
            // Voice wake stays off while a choice is pending and comes back on only when it is
            // abandoned.
            AppConfig.isVoiceWakeEnabled = false;
            if (AppConfig.retryCount >= 2) {
                AppConfig.isVoiceWakeEnabled = true;
                MessageHistory.addMessage(new VoiceReply(1, "退出导航"));
                EventBus.getDefault().post(new Label("NaviFinish"));
                AppConfig.retryCount = 0;
                AppConfig.isChoosingDestination = false;
            } else {
                MessageHistory.addMessage(new VoiceReply(1, "你想去第几个？"));
                AppConfig.retryCount++;
            }
        }

        // The checks are independent, so with two flags set both blocks run and the shared
        // retryCount can advance twice in one call.
        if (AppConfig.isChoosingNearby) {
            AppConfig.isVoiceWakeEnabled = false;
            if (AppConfig.retryCount >= 2) {
                AppConfig.isVoiceWakeEnabled = true;
                MessageHistory.addMessage(new VoiceReply(1, "退出搜索"));
                EventBus.getDefault().post(new Label("NaviFinish"));
                AppConfig.retryCount = 0;
                AppConfig.isChoosingNearby = false;
            } else {
                MessageHistory.addMessage(new VoiceReply(1, AppConfig.nearbyPrompt));
                AppConfig.retryCount++;
            }
        }

        if (AppConfig.isChoosingRestaurant) {
            AppConfig.isVoiceWakeEnabled = false;
            if (AppConfig.retryCount >= 2) {
                AppConfig.isVoiceWakeEnabled = true;
                MessageHistory.addMessage(new VoiceReply(1, "退出搜索"));
                EventBus.getDefault().post(new Label("NaviFinish"));
                AppConfig.retryCount = 0;
                AppConfig.isChoosingRestaurant = false;
            } else {
                MessageHistory.addMessage(new VoiceReply(1, AppConfig.restaurantPrompt));
                AppConfig.retryCount++;
            }
        }
    }

    /**
     * Priority 1 delivers HeadsetState here before default-priority MAIN subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onBluetoothEvent(HeadsetState state) {
        // profileListener posts HeadsetState(true) after connecting, which lands here.
        // connectHeadsetProxy() then returns early because connectedDevice is set.
        if (state.isConnected()) BluetoothHeadsetManager.connectHeadsetProxy();
        else BluetoothHeadsetManager.releaseHeadset();
    }

    /**
     * Called by the SDK for each recognizer event; names other than those below are ignored.
     */
    @Override
    public void onEvent(String name, String params, byte[] data,
                        int offset, int length) {
        if (name.equals("asr.ready")) {
            if (callback != null) callback.onReady();
            SoundEffect.playStartSound();
        } else if (name.equals("asr.partial")) {
            // Partial results arrive repeatedly while speaking; only the one marked final is acted
            // on, using its first candidate.
            RecognitionResult result = RecognitionResult.parse(params);
            String[] words = result.getResults();

            if (result.isFinal()) {
                // update state indicator
                EventBus.getDefault().post(ListeningState.configure(false));

                AppLogger.logDebug("Speech recognition success! raw result: %s",
                        words[0]);
                // Cleared before the command runs, so startListening accepts a new session from
                // this point.
                recording = false;
                AppConfig.isPaused = true;
                VoiceCommandHandler.handleCommand(words[0]);
            }
        } else if (name.equals("asr.finish")) {
            // Every finish stops SCO and posts a not-listening state, whether recognition
            // succeeded or not.
            if (BluetoothHeadsetManager.isScoOn()) BluetoothHeadsetManager.stopScoMic();
            EventBus.getDefault().post(ListeningState.configure(false));
            RecognitionResult result = RecognitionResult.parse(params);

            if (result.isSuccess()) {
                if (callback != null) callback.onFinish();
                // The raw finish payload is shown as a toast.
                EventBus.getDefault().post(TextState.configure(result.getRawJson()));
                recording = false;
                AppConfig.isEnabled = false;
                // Unlike the error branch, this resume does not require the player to be paused.
                if (AppConfig.isPlayerLoaded && !MusicPlayer.autoResumeDisabled &&
                        !AppConfig.isInCall) MusicPlayer.resume();
            }
            // A finish with an error (no speech) ends the recording too.
            recording = false;
            // Runs after every finish, so a pending choice is re-asked or abandoned even when
            // recognition succeeded.
            repromptPendingChoice();
        } else if (name.equals("asr.error")) {
            if (BluetoothHeadsetManager.isScoOn()) BluetoothHeadsetManager.stopScoMic();
            // Unlike finish, this branch posts no ListeningState and does not re-prompt.
            recording = false;
            AppConfig.isEnabled = false;
            if (AppConfig.isPlayerLoaded && MusicPlayer.getPaused()
                    && !MusicPlayer.autoResumeDisabled && !AppConfig.isInCall)
                MusicPlayer.resume();
        } else if (name.equals("asr.end")) {
            if (BluetoothHeadsetManager.isScoOn()) BluetoothHeadsetManager.stopScoMic();
            EventBus.getDefault().post(ListeningState.configure(false));
        } else if (name.equals("asr.volume")) {
            // Post the real-time audio volume level
            VolumeInfo info = parseVolumeInfo(params);
            // A payload that fails to parse still posts a level, with the default -1.
            EventBus.getDefault().post(Level.configure(info.volume));
        }
    }

    /**
     * volume-percent is read first; if it is missing or not an integer, parsing stops there and
     * volume stays -1 even when present.
     */
    private VolumeInfo parseVolumeInfo(String params) {
        VolumeInfo info = new VolumeInfo();
        info.rawJson = params;

        try {
            JSONObject response = new JSONObject(params);
            info.volumePercent = response.getInt("volume-percent");
            info.volume = response.getInt("volume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Lets a caller react to the recognizer becoming ready and to a successful finish; install it
     * with setCallback.
     */
    public interface SpeechCallback {

        /**
         * Called when speech recognition is ready to start.
         */
        void onReady();

        /**
         * Called when speech recognition finishes successfully.
         */
        void onFinish();
    }

    private class VolumeInfo {

        private String rawJson;
        private int volumePercent = -1;  // -1 for unknown
        private int volume = -1;  // -1 for unknown
    }
}
