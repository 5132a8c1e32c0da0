/*
 * Stores a float in a static field behind one lazily created instance, so each configure call
 * overwrites it for every holder.
 */
package com.pelledor.carbluetooth.event;

public class Level {
    private static Level instance;
    private static float value;

    public static Level configure(float level) {
        value = level;
        if (instance == null) {
            instance = new Level();
        }
        return instance;
    }
    public float getValue(){
        return value;
    }
}
