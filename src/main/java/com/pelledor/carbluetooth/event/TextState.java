package com.pelledor.carbluetooth.event;

public class TextState {
    private static TextState instance;
    private static String text;

    private TextState() {
    }

    public static TextState configure(String value) {
        TextState state;
        text = value;
        if (instance == null) {
            instance = new TextState();
        }
        state = instance;
        return state;
    }

    public String getText() {
        return text;
    }
}
