/*
 * Displays one emoticon image with optional overlays: a selection button, a corner tag, a "+N张"
 * count label and a shadow view. The constructor inflates the layout and caches each child view.
 * setDataWithIndex loads the image and records the item's position. setItemAcceptTagState stores a
 * flag that setEditState reads later, so call it before setEditState. The flag decides whether
 * entering edit mode shows the shadow or the selection button.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 表情图布局，可显示选中按钮、角标和总数量
 */
public class EmoticonCornerImgLayout extends RelativeLayout {
    private View disableShadowView;
    private SimpleDraweeView emoticonImageView;
    private ImageView selectTagView;//选中按钮
    private TextView totalCountView;//总数量
    private ImageView acceptTagView;//角标

    /**
     * Only setDataWithIndex writes this, so setData always resets it to 0.
     */
    private int index = 0;//当前控件表情图的索引
    /**
     * Besides showing or hiding the tag view, this decides which overlay setEditState toggles.
     */
    private boolean acceptTagEnabled = false;//是否显示角标
    /**
     * Holds the state last passed to setItemSelectedState; it changes only that method's
     * background and never the button's visibility.
     */
    private boolean itemSelectedState = false;//按钮选中状态

    public EmoticonCornerImgLayout(Context context) {
        this(context, null);
    }

    public EmoticonCornerImgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, which is why the findViewById lookups below find
        // its children.
        LayoutInflater.from(context).inflate(R.layout.emoticon_corner_img_layout, this);
        disableShadowView = findViewById(R.id.disable_shadow);
        emoticonImageView = (SimpleDraweeView) findViewById(R.id.emoticon_sdv);
        selectTagView = (ImageView) findViewById(R.id.sel_tag);
        acceptTagView = (ImageView) findViewById(R.id.accept_tag);
        totalCountView = (TextView) findViewById(R.id.total_count);
    }

    private void setPicUrl(String picUrl) {
        ImageSelectorUtil.loadImage(emoticonImageView, picUrl);
    }

    /**
     * Replaces the tag's layout params wholesale, so rules or margins from an earlier call are
     * dropped. LayoutSide 0 to 3 pick the top-left, top-right, bottom-left and bottom-right
     * corners. Any other value adds no rule, and RelativeLayout then places the tag at its default
     * top-left position.
     */
    public void setAcceptTagImageAndLayout(int resId, int LayoutSide, int padding) {
        LayoutParams mLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (LayoutSide) {
            case 0: {//左上角
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            }
            case 1: {//右上角
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;
            }
            case 2: {//左下角
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            }
            case 3: {//右下角
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;
            }
        }
        // padding is in dp and becomes an equal margin on all four sides; zero or a negative value
        // leaves all margins at 0.
        if (padding > 0) {
            int dp = ScreenUtil.dpToPx(getContext(), padding);
            mLayoutParams.setMargins(dp, dp, dp, dp);
        }
        acceptTagView.setImageResource(resId);
        acceptTagView.setLayoutParams(mLayoutParams);
    }

    public int getIndex() {
        return index;
    }

    public boolean getItemSelectedState() {
        return itemSelectedState;
    }

    public void setAcceptTagResId(int resId) {
        acceptTagView.setImageResource(resId);
    }

    /**
     * Uses position 0, so getIndex afterwards returns 0 whatever it held before.
     */
    public void setData(String picUrls) {
        setDataWithIndex(picUrls, 0);
    }

    /**
     * With the corner tag enabled, edit mode shows the shadow and leaves the selection button
     * alone; otherwise it toggles the button and leaves the shadow alone.
     */
    public void setEditState(boolean isEdit) {
        if (acceptTagEnabled) {
            disableShadowView.setVisibility(isEdit ? VISIBLE : GONE);
        } else {
            setItemSelectedBtnVisibility(isEdit ? VISIBLE : GONE);
        }
    }

    public void setItemAcceptTagState(boolean enabled) {
        acceptTagEnabled = enabled;
        if (acceptTagEnabled) {
            acceptTagView.setVisibility(VISIBLE);
        } else {
            acceptTagView.setVisibility(GONE);
        }
    }

    public void setItemSelectedBtnVisibility(int visibility) {
        selectTagView.setVisibility(visibility);
    }

    /**
     * Only swaps the button background between selected and unselected drawables; whether the
     * button shows is set separately through setItemSelectedBtnVisibility.
     */
    public void setItemSelectedState(boolean state) {
        itemSelectedState = state;
        if (itemSelectedState) {
            selectTagView.setBackgroundResource(R.drawable.icon_emo_pkg_seleceted);
        } else {
            selectTagView.setBackgroundResource(R.drawable.icon_emo_pkg_unseleceted);
        }
    }

    /**
     * Forces the view visible, undoing the INVISIBLE that setDataWithIndex applies for an empty
     * url.
     */
    public void setPlaceholderImage(int resId) {
        setVisibility(View.VISIBLE);
        ImageSelectorUtil.loadImageRes(emoticonImageView, resId);
    }

    public void showTotalCount(int total) {
        // For example, total 5 gives "+5张"; the label is also made visible here, so no separate
        // call is needed.
        totalCountView.setText(String.format("+%d张", total));
        totalCountView.setVisibility(VISIBLE);
    }

    public void hideTotalCount() {
        totalCountView.setVisibility(GONE);
    }

    /**
     * The index is recorded even when the url is empty. A null or empty url makes the view
     * INVISIBLE, which keeps its space in the layout, and does not load anything in place of the
     * previous image.
     */
    public void setDataWithIndex(String picUrl, int position) {
        index = position;
        int visibility = INVISIBLE;
        if (!TextUtils.isEmpty(picUrl)) {
            visibility = VISIBLE;
            setPicUrl(picUrl);
        }
        setVisibility(visibility);
    }
}
