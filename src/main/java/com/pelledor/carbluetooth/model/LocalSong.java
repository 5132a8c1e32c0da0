package com.pelledor.carbluetooth.model;

/**
 * One song of the device's media store, as MusicPlayer.queryLocalMusic fills it field by field.
 */
public class LocalSong {

    public int id;
    public String title;
    public String displayName;
    public int duration;
    public long size;
    public String artist;
    public String path;
}
