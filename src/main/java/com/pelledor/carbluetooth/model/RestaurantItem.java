package com.pelledor.carbluetooth.model;

/**
 * One restaurant of a restaurant search (a POI of the catering type). distance is the text shown ("850m", "1.2km"), unit included.
 */
public class RestaurantItem {

    private String name;
    private String imageUrl;
    private String address;
    private double latitude;
    private double longitude;
    private String distance;
    private String direction;
    private String tel;

    public RestaurantItem(String name, String imageUrl, String address, double latitude, double longitude,
                          String distance, String direction, String tel) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.direction = direction;
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getDirection() {
        return direction;
    }

    public String getTel() {
        return tel;
    }
}
