/*
 * Reads one song entry from a JSONObject into name, artist, album icon and URL fields, keeping the
 * whole object as text for getJson.
 */
package com.pelledor.carbluetooth.model;

import android.util.Log;

import org.json.JSONObject;

public class SongInfo {
    private String json;
    private String url;
    private String songName;
    private String artist;
    private String albumIcon;
    private String musicUrl;

    public SongInfo(JSONObject obj) {
        // json lets SongInfoConverter write the song back as it came. optString yields "" for a
        // missing key, so no field is left null.
        json = obj.toString();
        url = obj.optString("url");
        songName = obj.optString("songName");
        artist = obj.optString("artist");
        albumIcon = obj.optString("albumIcon");
        musicUrl = obj.optString("musicUrl");
        Log.e("---","传过来的albumIcon = " + albumIcon );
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

    public String getJson() {
        return json;
    }
}
