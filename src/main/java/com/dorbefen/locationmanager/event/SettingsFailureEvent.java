package com.dorbefen.locationmanager.event;

/**
 * Posted on the EventBus when the settings can't be applied.
 */
public class SettingsFailureEvent {
    private final String title;
    private final String message;

    /**
     * Title and message are kept as given; null is not checked.
     */
    public SettingsFailureEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() { return title; }
    public String getMessage() { return message; }
}
