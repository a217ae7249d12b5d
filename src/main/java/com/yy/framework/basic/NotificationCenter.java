/*
 * Keeps a list of observers for each event name. register ignores an observer already in the list.
 * post copies the list under the lock and calls the observers outside it, so an observer may
 * register or unregister during a post without changing that delivery or blocking other threads.
 */
package com.yy.framework.basic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Observers by event name; a posted {@link Notification2} reaches those registered under its name.
 */
public class NotificationCenter {

    private final Map<String, List<INotify>> observers = new HashMap<>();

    public synchronized void register(String eventName, INotify observer) {
        List<INotify> list = observers.get(eventName);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(eventName, list);
        }
        // Duplicates are found through equals, so the same observer is called once per post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void unregister(String eventName, INotify observer) {
        List<INotify> list = observers.get(eventName);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void post(Notification2 notification) {
        List<INotify> list;
        synchronized (this) {
            List<INotify> registered = observers.get(notification.getName());
            if (registered == null) {
                // A name with no list is dropped without calling anyone.
                return;
            }
            list = new ArrayList<>(registered);
        }
        for (INotify observer : list) {
            observer.onNotify(notification);
        }
    }
}
