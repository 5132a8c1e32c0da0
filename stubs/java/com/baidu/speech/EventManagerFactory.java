// Stand-in for the factory of Baidu's speech recognition SDK: it gives the recogniser stand-in
// (EventManager), which hears typed sentences (SpeechInput) instead of a microphone.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    /**
     * Only the recogniser ("asr") is asked for; it needs no context here.
     */
    public static EventManager create(Context context, String name) {
        return new EventManager();
    }
}
