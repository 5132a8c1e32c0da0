package com.pelledor.carbluetooth.event;

public class Level {
    private static Level instance;
    private static float value;

    public static Level configure(float level) {
        Level level2;
        value = level;
        if (instance == null) {
            instance = new Level();
        }
        level2 = instance;
        return level2;
    }
    public float getValue(){
        return value;
    }
}
