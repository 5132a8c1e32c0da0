/*
 * Turns one JSON link entry into display text, target address and hint, keeping the source text;
 * each of the three falls back to fixed text when its key is absent.
 */
package com.pelledor.carbluetooth.model;

import org.json.JSONObject;

/**
 * Model class for the returned Weblink message:
 * 1. Web address
 * 2. Show text
 * 3. Hint text
 */
public class WebLink {

    private String rawJson;
    private String text;
    private String url;
    private String hint;

    public WebLink(JSONObject jsonEntity) {
        rawJson = jsonEntity.toString();

        text = jsonEntity.optString("text", "未知网址");
        // The default applies only to an absent key; a key present with an empty value still
        // yields an empty URL.
        url = jsonEntity.optString("url", "https://www.hao123.com/");
        hint = jsonEntity.optString("hint", "打开网址");
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getHint() {
        return hint;
    }

    public String getRawJson() {
        return rawJson;
    }
}
