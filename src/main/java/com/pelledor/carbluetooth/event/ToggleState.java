package com.pelledor.carbluetooth.event;

public class ToggleState {
    private static ToggleState instance;
    private static boolean enabled;

    private ToggleState() {
    }

    public static ToggleState configure(boolean state) {
        if (instance == null) {
            instance = new ToggleState();
        }
        enabled = state;
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
