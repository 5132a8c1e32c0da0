/*
 * configure stores the connection flag in a static field and returns the one shared instance, so
 * every reference reports the latest state.
 */
package com.pelledor.carbluetooth.event;

public class HeadsetState {
    private static HeadsetState instance;
    private static boolean connected;

    private HeadsetState() {
    }

    public static HeadsetState configure(boolean state) {
        if (instance == null) {
            instance = new HeadsetState();
        }
        connected = state;
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }
}
