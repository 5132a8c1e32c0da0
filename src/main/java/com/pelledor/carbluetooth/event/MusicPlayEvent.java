package com.pelledor.carbluetooth.event;

/**
 * Posted when a song or programme starts, for the now-playing display. hasList tells that the
 * item belongs to a list of more than one.
 */
public class MusicPlayEvent {
    private String url;
    private String artist;
    private String title;
    private String coverUrl;
    private boolean hasList;

    public MusicPlayEvent(String url, String artist, String title, String coverUrl) {
        this(url, artist, title, coverUrl, false);
    }

    public MusicPlayEvent(String url, String artist, String title, String coverUrl, boolean hasList) {
        this.url = url;
        this.artist = artist;
        this.title = title;
        this.coverUrl = coverUrl;
        this.hasList = hasList;
    }

    public String getUrl() {
        return url;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean hasList() {
        return hasList;
    }
}
