package com.pelledor.carbluetooth.model.navi;

/**
 * One destination of the navigation list. value is the distance text ("850m", "1.2km") and index
 * the 1-based position in the list.
 */
public class NaviItem {

    private double latitude;
    private double longitude;
    private String name;
    private String subtitle;
    private String value;
    private int index;

    public NaviItem(double latitude, double longitude, String name, String subtitle, String value, int index) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.subtitle = subtitle;
        this.value = value;
        this.index = index;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
