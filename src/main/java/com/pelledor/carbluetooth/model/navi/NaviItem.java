package com.pelledor.carbluetooth.model.navi;

/**
 * One destination of the navigation list. distance is the text shown ("850m", "1.2km") and index
 * the 1-based position in the list.
 */
public class NaviItem {

    private double latitude;
    private double longitude;
    private String name;
    private String subtitle;
    private String distance;
    private int index;

    public NaviItem(double latitude, double longitude, String name, String subtitle, String distance, int index) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.subtitle = subtitle;
        this.distance = distance;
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

    public String getDistance() {
        return distance;
    }

    public int getIndex() {
        return index;
    }
}
