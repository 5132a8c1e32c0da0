/*
 * Reads one stock quote from a JSON object into twelve text fields and keeps the source text;
 * absent keys give empty strings, and no value is parsed as a number, so prices and rates stay as
 * the text the JSON held.
 */
package com.pelledor.carbluetooth.model;

import org.json.JSONObject;

public class StockQuote {

    private String rawJson;
    private String code;
    private String changeRate;
    private String name;
    private String tradingNum;
    private String todayMax;
    private String changeAmount;
    private String todayMin;
    private String currentPrice;
    private String todayOpeningPrice;
    private String time;
    private String yesterdayClosingPrice;
    private String url;

    /**
     * optString also turns JSON numbers into text, so a price sent as the number 12.5 is stored as
     * "12.5".
     */
    public StockQuote(JSONObject jsonEntity) {
        rawJson = jsonEntity.toString();
        code = jsonEntity.optString("code");
        changeRate = jsonEntity.optString("changeRate");
        name = jsonEntity.optString("name");
        tradingNum = jsonEntity.optString("tradingNum");
        todayMax = jsonEntity.optString("todayMax");
        changeAmount = jsonEntity.optString("changeAmount");
        todayMin = jsonEntity.optString("todayMin");
        currentPrice = jsonEntity.optString("currentPrice");
        todayOpeningPrice = jsonEntity.optString("todayOpeningPrice");
        time = jsonEntity.optString("time");
        yesterdayClosingPrice = jsonEntity.optString("yesterdayClosingPrice");
        url = jsonEntity.optString("url");
    }

    public String getCode() {
        return code;
    }

    public String getChangeRate() {
        return changeRate;
    }

    public String getName() {
        return name;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    /**
     * Text, not a number: parse it before any arithmetic and expect an empty string when the key
     * was absent.
     */
    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public String getRawJson() {
        return rawJson;
    }
}
