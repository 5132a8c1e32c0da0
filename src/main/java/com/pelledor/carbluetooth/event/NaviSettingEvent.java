/*
 * Carries route preferences (avoid congestion, avoid highways, avoid cost, highway priority), a
 * broadcast mode and text, and a route-changed flag. All fields are public and mutable, and the
 * getters simply return them.
 */
package com.pelledor.carbluetooth.event;

public class NaviSettingEvent {
    public boolean avoidCongestion;
    public boolean avoidHighspeed;
    public boolean avoidCost;
    public boolean highspeedPriority;
    /**
     * The constructor does not set this, so it stays false unless assigned through the public
     * field.
     */
    public boolean multipleRoutes = false;
    public int broadcastMode;
    public String broadcastText;
    /**
     * True when the settings should trigger a new route calculation, as opposed to a
     * broadcast-only change.
     */
    public boolean routeChanged;

    public NaviSettingEvent(boolean avoidCongestion, boolean avoidHighspeed, boolean avoidCost, boolean highspeedPriority, int broadcastMode, String broadcastText, boolean routeChanged){
        this.avoidCongestion = avoidCongestion;
        this.avoidHighspeed = avoidHighspeed;
        this.avoidCost = avoidCost;
        this.highspeedPriority = highspeedPriority;
        this.broadcastMode = broadcastMode;
        this.broadcastText = broadcastText;
        this.routeChanged = routeChanged;
    }

    public boolean isRouteChanged() {
        return routeChanged;
    }

    public boolean isAvoidCongestion() {
        return avoidCongestion;
    }

    public boolean isAvoidHighspeed() {
        return avoidHighspeed;
    }

    public boolean isAvoidCost() {
        return avoidCost;
    }

    public boolean isHighspeedPriority() {
        return highspeedPriority;
    }

    public boolean isMultipleRoutes() {
        return multipleRoutes;
    }

    public int getBroadcastMode() {
        return broadcastMode;
    }

    public String getBroadcastText() {
        return broadcastText;
    }
}
