package com.fendedex.model;

/**
 * The server's answer to an event call: whether it succeeded, and its data as JSON.
 */
public class EventData {
    private final boolean success;
    private final String data;

    public EventData(boolean success, String data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }
}
