package com.pelledor.carbluetooth.event;

public class Settings2 {
    public boolean muted;
    public boolean loud;
    public boolean vibrate;
    public boolean autoStart;
    public boolean paused = false;
    public int timeout;
    public String label;
    public boolean visible;

    public Settings2(boolean set0, boolean set1, boolean set2, boolean set3, int set4, String set5, boolean set6){
        muted = set0;
        loud = set1;
        vibrate = set2;
        autoStart = set3;
        timeout = set4;
        label = set5;
        visible = set6;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isLoud() {
        return loud;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getLabel() {
        return label;
    }
}
