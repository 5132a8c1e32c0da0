/*
 * Singleton holding one static string; each configure call overwrites the text and returns the
 * same instance, so every reference sees the latest value.
 */
package com.pelledor.carbluetooth.event;

public class TextState {
    private static TextState instance;
    private static String text;

    private TextState() {
    }

    public static TextState configure(String value) {
        text = value;
        if (instance == null) {
            instance = new TextState();
        }
        return instance;
    }

    public String getText() {
        return text;
    }
}
