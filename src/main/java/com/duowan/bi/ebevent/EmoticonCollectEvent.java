/*
 * Carries one emoticon id, stored as given and final.
 */
package com.duowan.bi.ebevent;

public class EmoticonCollectEvent {
    public final String emoticonId;

    public EmoticonCollectEvent(String emoticonId) {
        this.emoticonId = emoticonId;
    }
}
