package com.duowan.bi.ebevent;

/**
 * The relation to a user changed: relation is the new one, opType the requested one.
 */
public class UserRelationChangeEvent {
    public final int relation;
    public final int opType;
    public final long uid;
    public final long userId;

    public UserRelationChangeEvent(int relation, int opType, long uid) {
        this.relation = relation;
        this.opType = opType;
        this.uid = uid;
        this.userId = uid;
    }
}
