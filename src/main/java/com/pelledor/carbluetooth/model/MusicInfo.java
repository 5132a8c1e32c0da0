/*
 * Holds one song's page link, name, artist, cover and audio addresses, built either from four
 * given values or from a JSON object. Only the JSON constructor fills rawJson and musicUrl; after
 * the four-argument constructor both stay null.
 */
package com.pelledor.carbluetooth.model;

import org.json.JSONObject;

/**
 * Model class for the returned music information details:
 * 1. Cover/album artwork
 * 2. Singer information
 * 3. Url for song files
 */
public class MusicInfo {

    private String url;
    private String songName;
    private String artist;
    private String albumIcon;
    private String rawJson;
    private String musicUrl;

    /**
     * Values are stored as given, so null arguments come back as null from the getters.
     */
    public MusicInfo(String url, String songName, String artist, String albumIcon) {
        this.url = url;
        this.songName = songName;
        this.artist = artist;
        this.albumIcon = albumIcon;
    }

    public MusicInfo(JSONObject jsonEntity) {
        rawJson = jsonEntity.toString();

        // Absent keys give empty strings, not null.
        url = jsonEntity.optString("url");
        songName = jsonEntity.optString("songName");
        artist = jsonEntity.optString("artist");
        albumIcon = jsonEntity.optString("albumIcon");
        musicUrl = jsonEntity.optString("musicUrl");
    }

    public String getUrl() {
        return url;
    }

    public String getSongName() {
        return songName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumIcon() {
        return albumIcon;
    }

    public String getRawJson() {
        return rawJson;
    }
}
