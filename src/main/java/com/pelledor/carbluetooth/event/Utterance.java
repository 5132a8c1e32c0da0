package com.pelledor.carbluetooth.event;

import com.pelledor.carbluetooth.speech.TtsSpeaker.SpeakCallback;

public class Utterance {
    private String text;
    private boolean voiceOn;
    private boolean finished;
    private boolean started;
    private boolean interrupted;
    private SpeakCallback speech;

    public Utterance(String text, SpeakCallback speech) {
        this.text = text;
        this.speech = speech;
        this.started = true;
        this.finished = true;
        this.interrupted = false;
        this.voiceOn = true;
    }

    public Utterance(String text, boolean finished, boolean started,
                     boolean interrupted, boolean voiceOn) {
        this.text = text;
        this.voiceOn = voiceOn;
        this.finished = finished;
        this.started = started;
        this.interrupted = interrupted;
    }

    public String getText() {
        return text;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isVoiceOn() {
        return voiceOn;
    }

    public SpeakCallback getSpeech() {
        return speech;
    }

    public void clearSpeech() {
        speech = null;
    }
}
