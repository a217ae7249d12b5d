package com.yy.framework.basic;

/**
 * A notification posted through {@link Environment#sendNotification}: its event name picks the
 * observers, the data goes with it.
 */
public class Notification2 {

    private final String name;
    private final Object data;

    public Notification2(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public Object getData() {
        return data;
    }
}
