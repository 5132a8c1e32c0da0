/*
 * Holds one audio track, built either from values, which are also written into json, or from a
 * JSONObject read with defaults for missing keys. getJson returns that text, which TrackConverter
 * stores and later feeds back into the JSONObject constructor.
 */
package com.pelledor.carbluetooth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Track {
    private int duration;
    private String albumTitle;
    private String coverUrl;
    private String playUrl;
    private String trackTitle;
    private int playCount;
    private long createdAt;
    private String json;

    /**
     * Records json with the keys the JSONObject constructor reads, so TrackConverter, which
     * writes getJson for each track, reads the same track back.
     */
    public Track(int duration, String albumTitle, String coverUrl, String playUrl, String trackTitle, int playCount, long createdAt) {
        this.duration = duration;
        this.albumTitle = albumTitle;
        this.coverUrl = coverUrl;
        this.playUrl = playUrl;
        this.trackTitle = trackTitle;
        this.playCount = playCount;
        this.createdAt = createdAt;
        try {
            // org.json drops a key whose value is null, so a null album title comes back as
            // "unkonwn" after a round trip.
            json = new JSONObject().put("duration", duration).put("album_title", albumTitle).put("cover_url_large", coverUrl)
                    .put("play_url_64", playUrl).put("track_title", trackTitle).put("play_count", playCount)
                    .put("created_at", createdAt).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing strings fall back to "unkonwn" and numbers to 0. A JSONObject with none of the keys,
     * as TrackConverter passes after a parse error, gives a track made only of these defaults.
     */
    public Track(JSONObject obj) {
        json = obj.toString();
        albumTitle = obj.optString("album_title", "unkonwn");
        coverUrl = obj.optString("cover_url_large", "unkonwn");
        playUrl = obj.optString("play_url_64", "unkonwn");
        trackTitle = obj.optString("track_title", "unkonwn");
        playCount = obj.optInt("play_count", 0);
        createdAt = obj.optLong("created_at", 0);
        duration = obj.optInt("duration", 0);
    }

    public String getJson() {
        return json;
    }

    public int getDuration() {
        return duration;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
