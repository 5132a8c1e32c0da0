/*
 * Holds an int or a boolean; the boolean constructor leaves the int at zero.
 */
package com.pelledor.carbluetooth.event;

public class Option {
    private int value;
    private boolean flag;

    public Option(int val){
        flag = false;
        value = val;
    }

    public Option(boolean val){
        flag = val;
    }
}
