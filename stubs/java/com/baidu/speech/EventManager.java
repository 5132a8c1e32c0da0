// Stand-in for the recogniser of Baidu's speech recognition SDK (a microphone and a cloud
// service). Each "asr.start" hears the next typed sentence (SpeechInput) and answers with the
// recogniser's events and JSON, posted to the listeners on the main thread.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    EventManager() {
    }

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
        // a released recogniser no longer holds the microphone: the next one hears what is typed
        if (listeners.isEmpty() && waiting == this) {
            handler.removeCallbacks(noSpeech);
            waiting = null;
        }
    }

    /** How long an open microphone waits for speech before it reports none (Baidu's VAD timeout). */
    static final long NO_SPEECH_TIMEOUT_MS = 8000;
    private static EventManager waiting;
    private final Runnable noSpeech = this::reportNoSpeech;

    /**
     * "asr.start" opens the microphone: ready, then the next typed sentence (result, end and a
     * successful finish). With nothing typed it waits: a sentence typed while it listens is heard,
     * else after NO_SPEECH_TIMEOUT_MS, or at "asr.stop", end and a finish with the no-speech
     * error. "asr.cancel" drops every event not yet delivered. The start parameters are not needed.
     */
    public void send(String name, String params, byte[] data, int offset, int length) {
        if (name.equals("asr.start")) {
            post("asr.ready", "{}");
            String sentence = SpeechInput.next();
            if (sentence != null) {
                hear(sentence);
            } else {
                waiting = this;
                handler.postDelayed(noSpeech, NO_SPEECH_TIMEOUT_MS);
            }
        } else if (name.equals("asr.stop") && waiting == this) {
            handler.removeCallbacks(noSpeech);
            reportNoSpeech();
        } else if (name.equals("asr.cancel")) {
            if (waiting == this) {
                waiting = null;
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A sentence typed while a microphone is open is heard by it; else it waits for the next
     * "asr.start". Returns whether it was heard.
     */
    static boolean hearTyped(String sentence) {
        EventManager listening = waiting;
        if (listening == null) {
            return false;
        }
        listening.handler.removeCallbacks(listening.noSpeech);
        listening.hear(sentence);
        return true;
    }

    private void hear(String sentence) {
        waiting = null;
        String text = JSONObject.quote(sentence);
        post("asr.partial", "{\"results_recognition\":[" + text + "],"
                + "\"result_type\":\"final_result\",\"best_result\":" + text + "}");
        post("asr.end", "{}");
        post("asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}");
    }

    private void reportNoSpeech() {
        waiting = null;
        post("asr.end", "{}");
        post("asr.finish", "{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}");
    }

    private void post(final String name, final String params) {
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onEvent(name, params, null, 0, 0);
            }
        });
    }
}
