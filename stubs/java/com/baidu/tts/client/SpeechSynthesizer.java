// Stand-in for the synthesizer of Baidu's text-to-speech SDK (an engine and a cloud service).
// speak() "says" the text by writing it to standard output, then tells the listener that the
// utterance started and finished, in order, on the main thread.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

    public static final String PARAM_AUDIO_RATE = "audio_rate";
    public static final String AUDIO_BITRATE_OPUS_8K = "opus_8k";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "default";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_VOCODER_OPTIM_LEVEL = "vocoder_optim_level";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";

    private static SpeechSynthesizer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    // Accepted; the text is written out the same way whatever they say.

    public void setContext(Context context) {
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setParam(String key, String value) {
    }

    public void initTts(TtsMode mode) {
    }

    public void loadEnglishModel(String textModelFile, String speechModelFile) {
    }

    public void freeCustomResource() {
    }

    /**
     * Utterances are queued: each one's start and finish come after the previous one's. Returns 0
     * (queued).
     */
    public int speak(String text, final String utteranceId) {
        System.out.println("[TTS] " + text);
        handler.post(() -> {
            if (listener != null) listener.onSpeechStart(utteranceId);
        });
        handler.post(() -> {
            if (listener != null) listener.onSpeechFinish(utteranceId);
        });
        return 0;
    }

    /**
     * Drops the callbacks of the utterances not yet delivered.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The next getInstance() gives a new synthesizer.
     */
    public void release() {
        stop();
        listener = null;
        instance = null;
    }
}
