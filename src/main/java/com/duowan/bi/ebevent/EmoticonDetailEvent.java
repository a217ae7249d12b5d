/*
 * Fills every field from one bean and one int. bean, detailBean and emoticon are the same object;
 * source and type copy from; emoticonId comes from the bean, or is null when the bean is null.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.entity.EmoticonDetailBean;

/**
 * An emoticon package was created or changed; from tells where (0: created here).
 */
public class EmoticonDetailEvent {
    public final EmoticonDetailBean bean;
    public final EmoticonDetailBean detailBean;
    public final EmoticonDetailBean emoticon;
    public final String emoticonId;
    public final int from;
    public final int source;
    public final int type;

    public EmoticonDetailEvent(EmoticonDetailBean bean, int from) {
        this.bean = bean;
        this.detailBean = bean;
        this.emoticon = bean;
        this.emoticonId = bean != null ? bean.emoticonId : null;
        this.from = from;
        this.source = from;
        this.type = from;
    }
}
