package com.pelledor.carbluetooth.event;

public class ModeState {
    private static ModeState instance;
    private static boolean modeOn;
    private static int level;

    private ModeState() {
    }

    public static ModeState configure(boolean status, int value) {
        modeOn = status;
        level = value;
        if (instance == null) {
            instance = new ModeState();
        }
        return instance;
    }

    public boolean isModeOn() {
        return modeOn;
    }

    public int getLevel() {
        return level;
    }

}
