/*
 * Holds one exposure record that is read through getters and made only by its Builder. The
 * Builder's setters fill a private scratch bean. build copies that bean's fields into a new
 * BrowserBean.
 */
package com.bi.basesdk.pojo;

import com.yy.hiidostatis.defs.obj.Property;

/**
 * One item the user saw in a list ("browse" exposure), queued by
 * {@link com.duowan.bi.statistics.BrowserStatistics}: a Hiido times event (uid, eid, labId,
 * property) or, for ad slots, the ad object in {@link #getExt()}.
 */
public class BrowserBean {
    private String id;
    private long uid;
    private String eid;
    private String labId;
    private Property property;
    private Object ext;
    private long clientTimestampS;

    public String getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }

    public String getEid() {
        return eid;
    }

    public String getLabId() {
        return labId;
    }

    public Property getProperty() {
        return property;
    }

    public Object getExt() {
        return ext;
    }

    public long getClientTimestampS() {
        return clientTimestampS;
    }

    /**
     * Any field left unset stays null, or 0 for uid and clientTimestampS.
     */
    public static class Builder {
        private final BrowserBean bean = new BrowserBean();

        public Builder id(String id) {
            bean.id = id;
            return this;
        }

        public Builder uid(long uid) {
            bean.uid = uid;
            return this;
        }

        public Builder eid(String eid) {
            bean.eid = eid;
            return this;
        }

        public Builder labId(String labId) {
            bean.labId = labId;
            return this;
        }

        public Builder property(Property property) {
            bean.property = property;
            return this;
        }

        public Builder ext(Object ext) {
            bean.ext = ext;
            return this;
        }

        public Builder clientTimestampS(long timestamp) {
            bean.clientTimestampS = timestamp;
            return this;
        }

        /**
         * Copying into a fresh bean means later setter calls on the same Builder do not change
         * beans already built, so one Builder can make several. The Property and ext objects are
         * shared by reference, not copied.
         */
        public BrowserBean build() {
            BrowserBean b = new BrowserBean();
            b.id = bean.id;
            b.uid = bean.uid;
            b.eid = bean.eid;
            b.labId = bean.labId;
            b.property = bean.property;
            b.ext = bean.ext;
            b.clientTimestampS = bean.clientTimestampS;
            return b;
        }
    }
}
