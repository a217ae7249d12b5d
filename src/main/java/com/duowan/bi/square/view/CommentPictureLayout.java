/*
 * Lays out one comment's picture urls as a row of fixed-size squares, rebuilt on each setPictures
 * call; a tap opens the image viewer on the whole list, starting at the tapped square.
 */
package com.duowan.bi.square.view;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.DensityUtil2;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * The pictures of a comment in a row of squares; a tap opens the viewer at that picture. Gone
 * when the comment has none.
 */
public class CommentPictureLayout extends LinearLayout {
    /**
     * Converted to pixels in setPictures, so a change shows only at the next setPictures call, not
     * on the row already drawn.
     */
    private int picLen = 80;

    public CommentPictureLayout(Context context) {
        this(context, null);
    }

    public CommentPictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The side of a picture, in dp.
     */
    public void setPicLen(int picLen) {
        this.picLen = picLen;
    }

    public void setPictures(final Activity activity, final ArrayList<String> pictures) {
        // Old squares are removed first, so a reused row never keeps the previous comment's
        // pictures, even when the new list is empty.
        removeAllViews();
        if (pictures == null || pictures.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        int side = DensityUtil2.dp2px(picLen);
        int gap = DensityUtil2.dp2px(4);
        for (int i = 0; i < pictures.size(); i++) {
            // Copied into a final local so each listener keeps its own position: with three urls,
            // a tap on the second opens the viewer at index 1 of the same list.
            final int index = i;
            SimpleDraweeView picView = new SimpleDraweeView(getContext());
            LayoutParams lp = new LayoutParams(side, side);
            lp.rightMargin = gap;
            picView.setImageURI(Uri.parse(pictures.get(i)));
            picView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewerLauncher.openImageViewer(activity, pictures, index, 0);
                }
            });
            addView(picView, lp);
        }
    }
}
