/*
 * Immutable message holding one EmoticonDetailBean reference, set once by the constructor and
 * readable through a public final field.
 */
package com.duowan.bi.ebevent;

import com.duowan.bi.entity.EmoticonDetailBean;

public class EmoticonDetailUpdateEvent {
    public final EmoticonDetailBean detailBean;

    public EmoticonDetailUpdateEvent(EmoticonDetailBean detailBean) {
        this.detailBean = detailBean;
    }
}
