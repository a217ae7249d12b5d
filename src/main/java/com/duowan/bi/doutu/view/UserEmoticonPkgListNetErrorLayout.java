package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.view.BiContentErrorRefreshView;

/**
 * Shown when the user's packages could not be loaded. Its refresh view (R.id.refresh_view) is the
 * page's retry button.
 */
public class UserEmoticonPkgListNetErrorLayout extends LinearLayout {

    public UserEmoticonPkgListNetErrorLayout(Context context) {
        this(context, null);
    }

    public UserEmoticonPkgListNetErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        BiContentErrorRefreshView refreshView = new BiContentErrorRefreshView(context);
        refreshView.setId(R.id.refresh_view);
        addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
