package com.duowan.bi.ebevent;

/**
 * Messages of one kind were read (1 comments, 2 private chat, 3 likes, 4 fans, 5 system); count
 * is the number read.
 */
public class ChatSessionEvent {
    public final int type;
    public final int count;

    public ChatSessionEvent(int type) {
        this(type, 0);
    }

    public ChatSessionEvent(int type, int count) {
        this.type = type;
        this.count = count;
    }
}
