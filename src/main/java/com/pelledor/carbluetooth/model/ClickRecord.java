/*
 * Mutable holder for one row of click statistics. The constructor sets all eight fields in the
 * order given and derives nothing, and each field has a plain getter and setter, so any field, the
 * count included, can be changed on an existing record.
 */
package com.pelledor.carbluetooth.model;

/**
 * Entity of table "USER_ACTIONS_INFO": the click count of one event on one day. The id is the
 * day key followed by the event id (see ClickStatistics), so one day's clicks share a row.
 */
public class ClickRecord {

    /**
     * A boxed Long, so the id can be null, unlike the int fields, which default to 0.
     */
    private Long id;
    private String deviceId;
    private int eventId;
    private String operation;
    private String service;
    private int clickNum;
    private String dateTime;
    private String location;

    /**
     * Each argument goes straight into the field of the same name; nothing is checked, trimmed or
     * derived.
     */
    public ClickRecord(Long id, String deviceId, int eventId, String operation, String service,
                       int clickNum, String dateTime, String location) {
        this.id = id;
        this.deviceId = deviceId;
        this.eventId = eventId;
        this.operation = operation;
        this.service = service;
        this.clickNum = clickNum;
        this.dateTime = dateTime;
        this.location = location;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public int getClickNum() {
        return clickNum;
    }

    /**
     * Replaces the count outright; counting up is left to the caller, for example reading 4,
     * adding 1 and setting 5.
     */
    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getDateTime() {
        return dateTime;
    }

    /**
     * Kept as a string in whatever format the caller supplies; this class neither parses nor
     * formats it.
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
