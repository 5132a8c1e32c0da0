/*
 * Describes one piece of text for speech, with flags for whether to speak it, whether it is final
 * or partial, and whether to cancel the speaker, plus an optional callback.
 */
package com.pelledor.carbluetooth.event;

import com.pelledor.carbluetooth.speech.TtsSpeaker.SpeakCallback;

public class Utterance {
    private String text;
    private boolean cancelSpeaker;
    private boolean speak;
    private boolean isFinal;
    private boolean isPartial;
    private SpeakCallback callback;

    /**
     * Defaults to final, spoken, not partial, with the cancel flag set.
     */
    public Utterance(String text, SpeakCallback callback) {
        this.text = text;
        this.callback = callback;
        this.isFinal = true;
        this.speak = true;
        this.isPartial = false;
        this.cancelSpeaker = true;
    }

    /**
     * Leaves the callback null, so getCallback returns null for utterances built this way.
     */
    public Utterance(String text, boolean speak, boolean isFinal,
                     boolean isPartial, boolean cancelSpeaker) {
        this.text = text;
        this.cancelSpeaker = cancelSpeaker;
        this.speak = speak;
        this.isFinal = isFinal;
        this.isPartial = isPartial;
    }

    public String getText() {
        return text;
    }

    public boolean shouldSpeak() {
        return speak;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public boolean isPartial() {
        return isPartial;
    }

    public boolean shouldCancelSpeaker() {
        return cancelSpeaker;
    }

    public SpeakCallback getCallback() {
        return callback;
    }

    /**
     * After this call getCallback returns null, so the same callback is not handed out again.
     */
    public void clearCallback() {
        callback = null;
    }
}
