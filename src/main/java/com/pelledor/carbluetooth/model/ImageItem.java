package com.pelledor.carbluetooth.model;

/**
 * One picture of the media store shown in the image picker.
 */
public class ImageItem {

    public String path;
    public String name;
    public long dateTime;

    public ImageItem(String path, String name, long dateTime) {
        this.path = path;
        this.name = name;
        this.dateTime = dateTime;
    }
}
