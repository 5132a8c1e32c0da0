package com.pelledor.carbluetooth.event;

public class StringPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }
    public String getSecond() {
        return second;
    }
}
