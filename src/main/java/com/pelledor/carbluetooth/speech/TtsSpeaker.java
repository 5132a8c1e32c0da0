/*
 * Speaks text through one speech synthesizer instance, splitting long text into GBK chunks and
 * tracking speaking state through the synthesizer's listener callbacks. getInstance or reset
 * builds the synthesizer, copying the offline model files from assets on a second thread before
 * initTts. Callers use one of the two speak methods, which wait for a Bluetooth SCO connection
 * when a headset is in use and then hand the text to splitAndSpeak. Marker substrings in the
 * utterance id are read by onSpeechStart, onError and onSpeechFinish to post strict-speech events,
 * run the pending callback, toggle AppConfig.isFirstRun and resume paused music.
 */
package com.pelledor.carbluetooth.speech;

import android.media.AudioManager;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.pelledor.carbluetooth.AppConfig;
import com.pelledor.carbluetooth.bluetooth.BluetoothScoBroadcastReceiver;
import com.pelledor.carbluetooth.data.FileUtils;
import com.pelledor.carbluetooth.event.StrictSpeechState;
import com.pelledor.carbluetooth.event.TextState;
import com.pelledor.carbluetooth.util.AppLogger;
import com.pelledor.carbluetooth.util.MusicPlayer;
import com.pelledor.carbluetooth.util.PermissionHelper;
import com.pelledor.carbluetooth.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TtsSpeaker implements SpeechSynthesizerListener {
    /**
     * Created lazily by getInstance and replaced by reset; release also clears it, so the next
     * getInstance builds a new synthesizer.
     */
    private static TtsSpeaker instance;
    /**
     * Set true in onSpeechStart and false by stop, onError and onSpeechFinish; stop does nothing
     * while it is false.
     */
    private boolean speaking;
    /**
     * Holds one callback only: each short callback-style utterance overwrites it, and
     * onSpeechFinish runs and clears it when an utterance whose id contains ID_HAS_TODO ends.
     */
    private SpeakCallback pendingCallback;

    /**
     * flagHeadSet switches output to STREAM_MUSIC at the OPUS 8k rate. The asset copy runs on its
     * own thread, while the synthesizer setup below continues on the calling thread and waits for
     * the copy before initTts.
     */
    private TtsSpeaker(final boolean flagHeadSet) {
        // The thread's run returns once requestPermission returns; the copies happen in onGranted,
        // and a denial only logs, leaving the model files uncopied.
        Thread assetCopy = new Thread(new Runnable() {
            @Override
            public void run() {
                PermissionHelper.requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        FileUtils.copyAsset("bd_etts_text.dat", AppConfig.ttsOfflineDirName, false);
                        FileUtils.copyAsset("bd_etts_speech_female.dat", AppConfig.ttsOfflineDirName, false);
                        FileUtils.copyAsset("bd_etts_speech_female_en.dat", AppConfig.ttsOfflineDirName, false);
                        FileUtils.copyAsset("bd_etts_text_en.dat", AppConfig.ttsOfflineDirName, false);
                    }

                    @Override
                    public void onDenied(int deniedCode) {
                        AppLogger.logError("WRITE_EXTERNAL_STORAGE denied, unable to copy baidu tts files!");
                    }
                });
            }
        });
        assetCopy.start();

        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(AppConfig.appContext);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        // 设置appId，appKey.secretKey
        mSpeechSynthesizer.setAppId("YOUR_APP_ID");
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        if (flagHeadSet) {
            mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_OPUS_8K);
        }
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, AppConfig.speechMixMode);
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "5");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOCODER_OPTIM_LEVEL, "0");
        // Both model paths point into ttsOfflineDirName, the directory the asset thread copies
        // into.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, AppConfig.ttsOfflineDirName + "bd_etts_text.dat");
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, AppConfig.ttsOfflineDirName + "bd_etts_speech_female.dat");
        try {
            // Blocks the constructor, and so the first getInstance or reset call, until the copy
            // thread ends; on interrupt it only prints the stack trace and goes on to initTts.
            assetCopy.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mSpeechSynthesizer.initTts(TtsMode.MIX);
        // The English model is loaded only after initTts, from the same directory as the Chinese
        // models.
        mSpeechSynthesizer.loadEnglishModel(AppConfig.ttsOfflineDirName +"bd_etts_text_en.dat", AppConfig.ttsOfflineDirName + "bd_etts_speech_female_en.dat");
    }

    public static TtsSpeaker getInstance() {
        if (instance == null) {
            // The headset state at first creation decides the stream type and audio rate;
            // reset(boolean) is the way to rebuild with a different choice.
            instance = new TtsSpeaker(BluetoothHeadsetManager.isHeadsetConnected());
        }
        return instance;
    }

    public static void reset(boolean isHeadset) {
        if (instance != null) {
            // Frees the old synthesizer before the new constructor configures and initializes one
            // again.
            instance.release();
            instance = null;
        }
        instance = new TtsSpeaker(isHeadset);
    }

    public interface SpeakCallback {
        void onComplete();
    }

    private SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Callback variant: null or empty text posts an error TextState, and text is dropped with a
     * log while SpeechRecognizer is listening, so the callback never runs in those cases.
     */
    private void splitAndSpeak(String str, final SpeakCallback callback) {
        if(str != null && !str.equals("")) {
            if (SpeechRecognizer.getInstance().isListening()) {
                AppLogger.logError("SpeechRecognizer is listening, speech canceled. text: %s", str);
            } else {
                try {
                    byte[] data = str.getBytes("GBK");
                    // Text longer than 1024 GBK bytes is spoken in chunks of at most 1024 bytes
                    if (data.length > 1024) {
                        int block;
                        byte[][] chunks;
                        byte[] remainArray;

                        // Example: 2500 bytes gives block = 2, chunks [0,1024) and [1024,2048),
                        // and a remainder [2048,2500) of 452 bytes. A chunk ends a byte early where
                        // its last byte would begin a two-byte character.
                        block = data.length / 1024;

                        chunks = new byte[block][];
                        int from = 0;
                        for (int j = 0; j < block; j++) {
                            int toIndex = chunkEnd(data, from);
                            chunks[j] = Arrays.copyOfRange(data, from, toIndex);
                            from = toIndex;
                        }

                        remainArray = Arrays.copyOfRange(data, from, data.length);

                        for (byte[] byteArray : chunks) {
                            // Earlier chunks go back through the public speak with strict false,
                            // so they carry no ID_HAS_TODO marker; only the remainder carries the
                            // callback.
                            speak(new String(byteArray, "GBK"), false);
                        }
                        speak(new String(remainArray, "GBK"), callback);

                        // substring(0, 51) stays in range here, since more than 1024 GBK bytes
                        // needs more than 512 characters of at most two bytes each.
                        AppLogger.logWarning("语音合成文本过长，自动分割为%s个子串朗读！ original text: %s...", block + 1, str.substring(0, 51));
                    } else {
                        // Set before speak so onSpeechFinish can find it; a second call before the
                        // first utterance finishes replaces it.
                        pendingCallback = callback;
                        String id = "ID_HAS_TODO";
                        // Any of these four phrases adds ID_DISABLE_WAKEUP, which makes
                        // onSpeechStart set isFirstRun false while the utterance plays.
                        if (str.contains("你好太低") || str.contains("泰迪宝贝") || str.contains("停止") || str.contains("醒醒太低")) {
                            id += "ID_DISABLE_WAKEUP";
                        }
                        if(str.contains("-") && str.contains("=")) {
                            // Text with both a minus sign and an equals sign is rewritten by
                            // StringUtils.formatExpression before synthesis.
                            str = StringUtils.formatExpression(str);
                        }
                        Log.e("----","进入了speakFinish");
                        int errorCode = mSpeechSynthesizer.speak(str, id);
                        // A negative return is logged and posted as a TextState for display.
                        if (errorCode < 0) {
                            AppLogger.logError("语音合成出错：errorCode=%s", errorCode);
                            EventBus.getDefault().post(TextState.configure("语音合成出错：errorCode=" + errorCode));
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    AppLogger.logError("语音合成出错：系统不支持GBK编码！！！");
                    EventBus.getDefault().post(TextState.configure("语音合成出错：系统不支持GBK编码！！！"));
                }
            }
        } else {
            EventBus.getDefault().post(TextState.configure("语音合成出错：合成内容不能为空"));
        }
    }

    /**
     * Strict variant. strict tags the final chunk with ID_SEND_EVENT, so StrictSpeechState true is
     * posted at speech start and false at finish or error.
     */
    private void splitAndSpeak(String str, boolean strict) {
        if(str != null && !str.equals("")) {
            if (SpeechRecognizer.getInstance().isListening()) {
                AppLogger.logError("SpeechRecognizer is listening, speech canceled. text: %s", str);
            } else {
                try {
                    byte[] data = str.getBytes("GBK");
                    // Text longer than 1024 GBK bytes is spoken in chunks of at most 1024 bytes
                    if (data.length > 1024) {
                        int block;
                        byte[][] chunks;
                        byte[] remainArray;

                        block = data.length / 1024;

                        chunks = new byte[block][];
                        int from = 0;
                        for (int j = 0; j < block; j++) {
                            int toIndex = chunkEnd(data, from);
                            chunks[j] = Arrays.copyOfRange(data, from, toIndex);
                            from = toIndex;
                        }

                        remainArray = Arrays.copyOfRange(data, from, data.length);

                        for (byte[] byteArray : chunks) {
                            speak(new String(byteArray, "GBK"), false);
                        }
                        // Only the remainder gets the strict flag, so StrictSpeechState true is
                        // posted when the last chunk starts, not the first.
                        speak(new String(remainArray, "GBK"), strict);

                        AppLogger.logWarning("语音合成文本过长，自动分割为%s个子串朗读！ original text: %s...", block + 1, str.substring(0, 51));
                    } else {
                        // Non-strict text gets an empty id unless a wakeup phrase appends
                        // ID_DISABLE_WAKEUP; it never carries ID_HAS_TODO, so onSpeechFinish runs
                        // no callback for it.
                        String id = strict ? "ID_SEND_EVENT" : "";
                        // The phrase list differs from the callback variant's in its first two
                        // entries.
                        if (str.contains("太低太低") || str.contains("泰迪泰迪") || str.contains("停止") || str.contains("醒醒太低")) {
                            id += "ID_DISABLE_WAKEUP";
                        }
                        if(str.contains("-") && str.contains("=")) {
                            str = StringUtils.formatExpression(str);
                        }
                        int errorCode = mSpeechSynthesizer.speak(str, id);
                        if (errorCode < 0) {
                            AppLogger.logError("语音合成出错：errorCode=%s", errorCode);
                            EventBus.getDefault().post(TextState.configure("语音合成出错：errorCode=" + errorCode));
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    AppLogger.logError("语音合成出错：系统不支持GBK编码！！！");
                    EventBus.getDefault().post(TextState.configure("语音合成出错：系统不支持GBK编码！！！"));
                }
            }

        } else {
            EventBus.getDefault().post(TextState.configure("语音合成出错：合成内容不能为空"));
        }
    }

    /**
     * The end of a chunk of at most 1024 GBK bytes from 'from', a character start: one byte early
     * where the 1024th byte would begin a two-byte character (lead bytes 0x81-0xFE).
     */
    private static int chunkEnd(byte[] data, int from) {
        // Example from 0: if bytes 0 to 1022 are single-byte and byte 1023 is a lead byte, end
        // goes 1023 then 1025, over the limit, so 1023 is returned; a run of only two-byte
        // characters reaches exactly 1024 and returns it.
        int end = from;
        while (end < from + 1024) end += (data[end] & 0xFF) >= 0x81 ? 2 : 1;
        return end > from + 1024 ? end - 2 : end;
    }

    public void speak(final String text, final SpeakCallback callback) {
        // With a headset connected, the feature enabled and SCO on, speech waits for the SCO
        // connected broadcast through a registered listener that speaks this text when it fires;
        // otherwise it is spoken at once.
        if (BluetoothHeadsetManager.isHeadsetConnected() && AppConfig.isEnabled && BluetoothHeadsetManager.isScoOn()) {
            BluetoothScoBroadcastReceiver.setScoConnectListener(new BluetoothScoBroadcastReceiver.ScoConnectListener() {
                @Override
                public void onScoConnected() {
                    splitAndSpeak(text, callback);
                }
            });
        } else {
            splitAndSpeak(text, callback);
        }
    }

    /**
     * Same SCO gating as the callback variant, routed to the strict splitAndSpeak.
     */
    public void speak(final String text, final boolean strict) {
        if (BluetoothHeadsetManager.isHeadsetConnected() && AppConfig.isEnabled && BluetoothHeadsetManager.isScoOn()) {
            BluetoothScoBroadcastReceiver.setScoConnectListener(new BluetoothScoBroadcastReceiver.ScoConnectListener() {
                @Override
                public void onScoConnected() {
                    splitAndSpeak(text, strict);
                }
            });
        } else {
            splitAndSpeak(text, strict);
        }
    }

    /**
     * Acts only while speaking: it resets isFirstRun and resumes paused music unless auto-resume
     * is disabled or a call is active. It posts no StrictSpeechState and runs no pendingCallback.
     */
    public void stop() {
        if (speaking) {
            mSpeechSynthesizer.stop();
            speaking = false;
            AppConfig.isFirstRun = true;
            if (AppConfig.isPlayerLoaded && MusicPlayer.getPaused() && !MusicPlayer.autoResumeDisabled && !AppConfig.isInCall) {
                MusicPlayer.resume();
            }
        }
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * Frees custom resources, then releases the synthesizer and clears instance, so this object
     * should not be used afterwards; getInstance then builds a new one.
     */
    public void release() {
        AppConfig.isFirstRun = true;
        mSpeechSynthesizer.freeCustomResource();
        mSpeechSynthesizer.release();
        instance = null;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        // Markers are substring checks, so one id can carry ID_SEND_EVENT or ID_HAS_TODO together
        // with ID_DISABLE_WAKEUP.
        speaking = true;
        if (utteranceId.contains("ID_SEND_EVENT")) {
            EventBus.getDefault().post(StrictSpeechState.configure(true));
        }
        if (utteranceId.contains("ID_DISABLE_WAKEUP")) {
            AppConfig.isFirstRun = false;
        }
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // Undoes onSpeechStart's state: speaking, isFirstRun, and StrictSpeechState for strict
        // utterances.
        speaking = false;
        AppConfig.isFirstRun = true;
        if (utteranceId.contains("ID_SEND_EVENT")) {
            EventBus.getDefault().post(StrictSpeechState.configure(false));
        }
        // Resumes music here without the looping check that onSpeechFinish applies.
        if (AppConfig.isPlayerLoaded && MusicPlayer.getPaused() && !MusicPlayer.autoResumeDisabled && !AppConfig.isInCall) {
            MusicPlayer.resume();
        }
        EventBus.getDefault().post(TextState.configure("语音合成出错：" + speechError.description));
        AppLogger.logError("语音合成出错：%s  errorCode=%s  utteranceId=%s", speechError.description, speechError.code, utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
            try {
                // Waits one second on the listener's thread before clearing state and running the
                // callback, so both are delayed by that second.
                Thread.sleep(1000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        speaking = false;
        AppConfig.isFirstRun = true;
        if (utteranceId.contains("ID_SEND_EVENT")) {
            EventBus.getDefault().post(StrictSpeechState.configure(false));
            if (AppConfig.isPlayerLoaded && MusicPlayer.getPaused() && !MusicPlayer.autoResumeDisabled && !AppConfig.isInCall && !MusicPlayer.getLooping()) {
                MusicPlayer.resume();
            }
        } else if (utteranceId.contains("ID_HAS_TODO")) {
            if (pendingCallback != null) {
                pendingCallback.onComplete();
                pendingCallback = null;
                if (AppConfig.isPlayerLoaded && MusicPlayer.getPaused() && !MusicPlayer.autoResumeDisabled && !AppConfig.isInCall && !MusicPlayer.getLooping()) {
                    MusicPlayer.resume();
                }
            } else {
                AppLogger.logError("No OnSpeechFinish!");
            }
        }
        // Runs for every finished utterance, including each chunk of split text.
        if (BluetoothHeadsetManager.isScoOn()) {
            BluetoothHeadsetManager.stopScoMic();
        }
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }
}
