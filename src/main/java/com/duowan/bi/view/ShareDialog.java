package com.duowan.bi.view;

import android.app.Activity;

import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.utils.ShareUtil;

/**
 * Shares an entity; the system's share sheet lets the user pick the app. withImage tells whether
 * the entity's picture is a still one (gifs are shared as links).
 */
public class ShareDialog {
    private final Activity activity;
    private final ShareEntity entity;
    private final boolean withImage;

    public ShareDialog(Activity activity, ShareEntity entity, boolean withImage) {
        this.activity = activity;
        this.entity = entity;
        this.withImage = withImage;
    }

    public void show() {
        ShareUtil.share(activity, entity);
    }
}
