package com.amap.api.navi.model;

/**
 * Stand-in for AMap's com.amap.api.navi.model.InnerNaviInfo: the guidance that the navigation view's
 * panels (widget GuidePanel, SmallGuidePanel) show.
 */
public class InnerNaviInfo {
  private int curStepRetainDistance;
  private int pathRetainTime;
  private int pathRetainDistance;
  private int iconType;
  private String nextRoadName;
  private byte[] iconData;

  /** Metres left to the next turn. */
  public int getCurStepRetainDistance() {
    return curStepRetainDistance;
  }

  public void setCurStepRetainDistance(final int meters) {
    curStepRetainDistance = meters;
  }

  /** Seconds left to the destination. */
  public int getPathRetainTime() {
    return pathRetainTime;
  }

  public void setPathRetainTime(final int seconds) {
    pathRetainTime = seconds;
  }

  /** Metres left to the destination. */
  public int getPathRetainDistance() {
    return pathRetainDistance;
  }

  public void setPathRetainDistance(final int meters) {
    pathRetainDistance = meters;
  }

  /** Type of the next turn (0 to 19 have an icon). */
  public int getIconType() {
    return iconType;
  }

  public void setIconType(final int type) {
    iconType = type;
  }

  public String getNextRoadName() {
    return nextRoadName;
  }

  public void setNextRoadName(final String name) {
    nextRoadName = name;
  }

  /** Encoded image (PNG...) of the next turn, or null for the built-in icon of its type. */
  public byte[] getIconData() {
    return iconData;
  }

  public void setIconData(final byte[] data) {
    iconData = data;
  }
}
