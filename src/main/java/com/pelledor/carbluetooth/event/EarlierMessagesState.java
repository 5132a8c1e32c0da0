/*
 * One shared instance. configure overwrites the static loaded flag and count, so every reference
 * returned earlier reports the latest values, not those it was made with.
 */
package com.pelledor.carbluetooth.event;

public class EarlierMessagesState {
    private static EarlierMessagesState instance;
    private static boolean loaded;
    private static int count;

    private EarlierMessagesState() {
    }

    public static EarlierMessagesState configure(boolean status, int value) {
        loaded = status;
        count = value;
        if (instance == null) {
            instance = new EarlierMessagesState();
        }
        return instance;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getCount() {
        return count;
    }

}
