package com.duowan.bi.biz.family;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.bi.R;
import com.duowan.bi.ebevent.FamilyEntranceEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Floating entrance of the Bi family on the home tab. Its close button asks, through
 * FamilyEntranceEvent, for the entrance to be hidden, and the home tab keeps that choice.
 */
public class BiFamilyEntranceLayout extends FrameLayout {

    public BiFamilyEntranceLayout(Context context) {
        this(context, null);
    }

    public BiFamilyEntranceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.bi_family_entrance_layout, this);
        findViewById(R.id.bi_family_close_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FamilyEntranceEvent(false));
            }
        });
    }
}
