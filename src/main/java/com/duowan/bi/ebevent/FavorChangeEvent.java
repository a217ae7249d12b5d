package com.duowan.bi.ebevent;

/**
 * A moment (commentId &lt; 0) or comment favor changed; favor 1 means favored.
 */
public class FavorChangeEvent {
    public final long momId;
    public final long commentId;
    public final int favor;

    public FavorChangeEvent(long momId, long commentId, int favor) {
        this.momId = momId;
        this.commentId = commentId;
        this.favor = favor;
    }
}
