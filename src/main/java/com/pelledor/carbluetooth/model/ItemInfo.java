/*
 * Wraps one JSON object as a read-only record: the constructor keeps the object's full text and
 * copies out name, number, content, type and index, each with a fixed fallback used when its key
 * is absent.
 */
package com.pelledor.carbluetooth.model;

import org.json.JSONObject;

public class ItemInfo {
  private String raw;
  private String name;
  private String number;
  private String content;
  private String type;
  private int index;

  public ItemInfo(JSONObject object) {
    raw = object.toString();
    name = object.optString("name", "无");
    number = object.optString("num", "无");
    content = object.optString("content", "");
    type = object.optString("type", "call");
    // A missing "index" key leaves -1, which lies outside any zero-based position.
    index = object.optInt("index", -1);
  }

  public String getName() {
    return name;
  }

  public String getNumber() {
    return number;
  }

  public String getRaw() {return raw;}

  public String getContent() {return content;}

  public String getType() {
    return type;
  }
}
