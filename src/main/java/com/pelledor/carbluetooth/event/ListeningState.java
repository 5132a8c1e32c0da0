/*
 * One shared instance. Each configure call overwrites the static listening flag, so old references
 * report the newest value.
 */
package com.pelledor.carbluetooth.event;

public class ListeningState {
    private static ListeningState instance;
    private static boolean listening = false;

    private ListeningState() {
    }

    public static ListeningState configure(boolean status) {
        listening = status;
        if (instance == null) {
            instance = new ListeningState();
        }
        return instance;
    }

    public boolean isListening() {
        return listening;
    }
}
