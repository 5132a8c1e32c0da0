// Stand-in for the user's voice and the microphone: the sentences typed here are what the
// recogniser stand-in (EventManager) hears, one per "asr.start", in the order typed; a sentence
// typed while a microphone is open is heard at once. The start command and the tests fill it.
package com.baidu.speech;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class SpeechInput {

    private static final Queue<String> sentences = new ConcurrentLinkedQueue<>();

    private SpeechInput() {
    }

    public static void type(String... typed) {
        for (String sentence : typed) {
            if (!EventManager.hearTyped(sentence)) {
                sentences.add(sentence);
            }
        }
    }

    public static void clear() {
        sentences.clear();
    }

    /**
     * The next sentence, or null when nothing is typed (the user said nothing).
     */
    static String next() {
        return sentences.poll();
    }
}
