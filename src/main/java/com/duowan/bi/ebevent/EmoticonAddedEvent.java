/*
 * Carries the id of one emoticon, set once and final.
 */
package com.duowan.bi.ebevent;

public class EmoticonAddedEvent {
    public final String emoticonId;

    public EmoticonAddedEvent(String emoticonId) {
        this.emoticonId = emoticonId;
    }
}
