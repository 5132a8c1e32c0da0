/*
 * Wraps one banner entry parsed from a JSON object into title, picture and link strings, keeping
 * the source text; a missing title falls back to fixed text, other missing keys become empty
 * strings.
 */
package com.pelledor.carbluetooth.model;

import org.json.JSONObject;

/**
 * Model class for the returned Banner message:
 * title, background picture and website.
 */
public class BannerItem {

    private String rawJson;
    private String title;
    private String picture;
    private String url;

    public BannerItem(JSONObject jsonEntity) {
        rawJson = jsonEntity.toString();

        title = jsonEntity.optString("title", "加载失败");
        picture = jsonEntity.optString("picture");
        url = jsonEntity.optString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public String getRawJson() {
        return rawJson;
    }
}
