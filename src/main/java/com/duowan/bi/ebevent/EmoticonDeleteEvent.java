/*
 * Carries one emoticon id, fixed when the event is built.
 */
package com.duowan.bi.ebevent;

public class EmoticonDeleteEvent {
    public final String emoticonId;

    public EmoticonDeleteEvent(String emoticonId) {
        this.emoticonId = emoticonId;
    }
}
