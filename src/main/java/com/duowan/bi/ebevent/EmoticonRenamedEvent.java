/*
 * Immutable message pairing an EmoticonDetailBean with an int from; both are stored unchanged and
 * have no logic.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.entity.EmoticonDetailBean;

public class EmoticonRenamedEvent {
    public final EmoticonDetailBean detailBean;
    /**
     * Kept as passed; this class gives the value no meaning.
     */
    public final int from;

    public EmoticonRenamedEvent(EmoticonDetailBean detailBean, int from) {
        this.detailBean = detailBean;
        this.from = from;
    }
}
