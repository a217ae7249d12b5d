/*
 * Callback for observers registered by event name through Environment.registerNotification.
 */
package com.yy.framework.basic;

public interface INotify {
    void onNotify(Notification2 notification);
}
