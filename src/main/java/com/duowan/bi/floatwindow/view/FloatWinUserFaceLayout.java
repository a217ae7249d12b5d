/*
 * A thumbnail tile for one face group shows the group's image for a given mode, its name and a
 * "new" badge. bind also stores the tile's flat index and its row and column so callers can read
 * them back through the getters. highlight swaps the background between a normal look and one of
 * two selected looks, picked by mode.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.FaceGroupRsp;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 自定义表情缩略图
 */

public class FloatWinUserFaceLayout extends RelativeLayout {
    private SimpleDraweeView faceImage;
    private TextView nameText;
    private View newTag;

    /**
     * index, rowIndex and colIndex are set only by bind and stay 0 until bind first runs.
     */
    private int index;

    private int rowIndex;

    private int colIndex;

    public FloatWinUserFaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.float_window_user_face_layout, this);
        faceImage = (SimpleDraweeView) findViewById(R.id.user_face_sdv);
        nameText = (TextView) findViewById(R.id.user_name);
        newTag = findViewById(R.id.is_new);
    }

    public void bind(int mode,FaceGroupRsp faceGroupItem,int index,int rowIndex,int colIndex) {
        // Which user image is used depends on mode. A null or empty URL falls back to the
        // empty-face drawable.
        String faceUrl = faceGroupItem.getCurrUserImgUrl(mode);
        if(TextUtils.isEmpty(faceUrl)) {
            ImageSelectorUtil.displayImage(faceImage, R.drawable.user_face_empty_icon);
        }else {
            ImageSelectorUtil.displayImage(faceImage, faceUrl);
        }
        nameText.setText(faceGroupItem.faceGroupName);
        this.index = index;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;

        // INVISIBLE rather than GONE keeps the badge's space, so the tile's layout does not shift.
        if(faceGroupItem.isNew) {
            newTag.setVisibility(View.VISIBLE);
        }else {
            newTag.setVisibility(View.INVISIBLE);
        }
    }

    public int getColIndex() {
        return colIndex;
    }

    public int getIndex() {
        return index;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Mode 1 uses the attacker selected background, and any other mode uses the victim one.
     * Unselected tiles use the normal background, whatever the mode.
     */
    public void highlight(boolean selected, int mode) {
        if(selected) {
            if(mode == 1) {
                setBackgroundResource(R.drawable.user_face_attacker_item_bg_selected);
            }else {
                setBackgroundResource(R.drawable.user_face_victim_item_bg_selected);
            }
        }else {
            setBackgroundResource(R.drawable.user_face_item_bg_normal);
        }
    }

    /**
     * Hides the badge without touching the face data, so a later bind with isNew true shows it
     * again.
     */
    public void hideNewTag(){
        newTag.setVisibility(View.INVISIBLE);
    }
}
