/*
 * Holds a static boolean, initially false, read through an instance getter.
 */
package com.pelledor.carbluetooth.event;

public class FlagStore {
    public static boolean active = false;

    public boolean isActive(){
        return active;
    }

}
