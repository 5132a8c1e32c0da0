package com.pelledor.carbluetooth.event;

/**
 * Posted for every bot reply with its operation and service. ClickStatistics.recordEvents puts a
 * two-digit prefix per service before the event id, so each service counts one event per day.
 */
public class ActionRecord {
    private static final int EVENT_REPLY = 1;

    private String operation;
    private String service;

    public ActionRecord(String operation, String service) {
        this.operation = operation;
        this.service = service;
    }

    public String getOperation() {
        return operation;
    }

    public String getService() {
        return service;
    }

    public int getEventId() {
        return EVENT_REPLY;
    }
}
