/*
 * An empty event class; its type alone is the message.
 */
package com.duowan.bi.event;

public class DraftRefreshEvent {
}
