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
    }

    /**
     * "asr.start" takes one sentence: ready, the final result, end and a successful finish. With
     * nothing typed: ready, end and a finish with the no-speech error. The sentence is heard whole
     * at start, so "asr.stop" leaves what is still to come (result, end, finish) to arrive;
     * "asr.cancel" drops every event not yet delivered. The start parameters are not needed.
     */
    public void send(String name, String params, byte[] data, int offset, int length) {
        if (name.equals("asr.start")) {
            String sentence = SpeechInput.next();
            post("asr.ready", "{}");
            if (sentence != null) {
                String text = JSONObject.quote(sentence);
                post("asr.partial", "{\"results_recognition\":[" + text + "],"
                        + "\"result_type\":\"final_result\",\"best_result\":" + text + "}");
                post("asr.end", "{}");
                post("asr.finish", "{\"error\":0,\"sub_error\":0,\"desc\":\"Speech Recognize success.\"}");
            } else {
                post("asr.end", "{}");
                post("asr.finish", "{\"error\":7,\"sub_error\":7001,\"desc\":\"No recognition result match\"}");
            }
        } else if (name.equals("asr.cancel")) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void post(final String name, final String params) {
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onEvent(name, params, null, 0, 0);
            }
        });
    }
}
