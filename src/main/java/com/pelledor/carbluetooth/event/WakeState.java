package com.pelledor.carbluetooth.event;

public class WakeState {
    private static WakeState instance;
    private static boolean awake = false;

    private WakeState() {
    }

    public static WakeState configure(boolean status) {
        awake = status;
        if (instance == null) {
            instance = new WakeState();
        }
        return instance;
    }

    public boolean isAwake() {
        return awake;
    }
}
