/*
 * Base for feed row holders: stores the Context and owning adapter for subclasses, and offers an
 * empty init hook they may override.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;

public class BaseMomentHolder {
    protected Context context;
    protected ExtendedMomentAdapter adapter;

    public BaseMomentHolder(Context context, ExtendedMomentAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public void init() {
    }

}
