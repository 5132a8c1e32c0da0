package com.pelledor.carbluetooth.model;

import org.json.JSONObject;

/**
 * Model class for the returned Weather message:
 * city name, date with day of the week, temperature range,
 * weather and a search URL for the city's weather.
 */
public class WeatherInfo {

    private String rawJson;
    private String city;
    private String dateWeek;
    private String tempRange;
    private String weather;
    private String searchUrl;

    public WeatherInfo(JSONObject jsonEntity) {
        rawJson = jsonEntity.toString();

        city = jsonEntity.optString("city", "未知城市");
        // Date and week are joined with a fixed separator and prefix. If week is missing, its
        // placeholder follows the prefix instead.
        dateWeek = jsonEntity.optString("date", "未知日期") + " 周"
                + jsonEntity.optString("week", "未知");
        // Night temperature comes first: nightTemp 18 and dayTemp 26 give "18-26°".
        tempRange = jsonEntity.optString("nightTemp", "未知温度") + "-"
                + jsonEntity.optString("dayTemp", "未知温度") + "°";
        weather = jsonEntity.optString("weather", "未知天气");
        // The default here is empty, not the placeholder, so placeholder text never ends up in the
        // search query when city is missing.
        searchUrl = "https://m.baidu.com/s?word="
                + jsonEntity.optString("city", "") + "天气";
    }

    public String getCity() {
        return city;
    }

    public String getDateWeek() {
        return dateWeek;
    }

    public String getTempRange() {
        return tempRange;
    }

    public String getWeather() {
        return weather;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public String getRawJson() {
        return rawJson;
    }
}
