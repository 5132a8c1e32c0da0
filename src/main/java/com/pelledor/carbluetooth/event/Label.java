/*
 * Wraps one string, set by the constructor and read by getLabel.
 */
package com.pelledor.carbluetooth.event;

public class Label {
    private String label;

    public Label(String value) {
        label = value;
    }

    public String getLabel() {
        return label;
    }
}
