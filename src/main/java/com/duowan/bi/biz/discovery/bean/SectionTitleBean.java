package com.duowan.bi.biz.discovery.bean;

import android.view.View;

/**
 * Title row of a section in a mixed moment list, with an optional "more" button.
 */
public class SectionTitleBean {
    public String title;
    public boolean showDivider = true;
    public boolean showMore;
    public View.OnClickListener onMoreClickListener;

    public SectionTitleBean(String title, boolean showMore, View.OnClickListener onMoreClickListener) {
        this.title = title;
        this.showMore = showMore;
        this.onMoreClickListener = onMoreClickListener;
    }
}
