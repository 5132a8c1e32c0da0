package com.pelledor.carbluetooth.model;

/**
 * One restaurant of a restaurant search (a POI of the catering type): a place like a nearby one,
 * kept in its own list.
 */
public class RestaurantItem extends NearbyItem {

    public RestaurantItem(String name, String imageUrl, String address, double latitude, double longitude,
                          String distance, String direction, String tel) {
        super(name, imageUrl, address, latitude, longitude, distance, direction, tel);
    }
}
