/*
 * Shows the cover image and title of one hot image set and routes a click by what the set holds.
 * The fixed id "Quanbufenlei" opens the sort screen, a material without a url opens the secondary
 * list for the set's id and tag, and a material with a url opens that url. Each route also sends
 * an analytics event.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuImgSortActivity;
import com.duowan.bi.doutu.DouTuSecondaryActivity;
import com.duowan.bi.entity.DouTuHotImgSet;
import com.duowan.bi.entity.DouTuHotImgSetMaterial;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

/**
 * 热图集合封面
 */
public class DouTuImgSetLayout extends RelativeLayout implements View.OnClickListener {
    private SimpleDraweeView coverImage;
    private TextView titleText;

    private DouTuHotImgSet hotImgSet;
    private View imageLayout;
    private Context context;

    public DouTuImgSetLayout(Context context) {
        this(context, null);

    }

    public DouTuImgSetLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets MATCH_PARENT RelativeLayout parameters on itself. DouTuHotImgSetItemLayout replaces
     * them with a fixed size after construction.
     */
    public DouTuImgSetLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.doutu_hot_img_set_layout, this);
        this.context = context;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        this.imageLayout = findViewById(R.id.img_layout);
        this.coverImage = (SimpleDraweeView)findViewById(R.id.doutu_cell_set_dv);
        this.titleText = (TextView)findViewById(R.id.doutu_cell_set_tv);

        setOnClickListener(this);
    }

    /**
     * A null set, or a set without material, makes the tile INVISIBLE so it still holds its place
     * in the row. A null tag_name shows as empty text.
     */
    public void setHotImgSet(DouTuHotImgSet hotImgSet) {
        this.hotImgSet = hotImgSet;
        if (hotImgSet != null && hotImgSet.material != null) {
            setVisibility(VISIBLE);
            ImageSelectorUtil.displayImage(coverImage, hotImgSet.material.fcover);
            String title = hotImgSet.material.tag_name;
            titleText.setText(title != null? title : "");
        } else
            setVisibility(INVISIBLE);
    }

    /**
     * Joins the set id and tag_name with an underscore: id 12 and tag_name cat give 12_cat.
     * Returns null when there is no set or no material.
     */
    public String getImgDataId() {
        if (hotImgSet != null && hotImgSet.material != null)
            return this.hotImgSet.id + "_" + this.hotImgSet.material.tag_name;
        return null;
    }

    @Override
    public void onClick(View v) {
        // A click before setHotImgSet, or after it was given null, does nothing.
        if (hotImgSet == null) return ;
        if ("Quanbufenlei".equals(hotImgSet.id)) {
            DouTuImgSortActivity.start(getContext());
            MobclickAgent.onEvent(getContext(), "douTuCategoryImageClickEvent", "Quanbufenlei");
        } else {
            DouTuHotImgSetMaterial material = hotImgSet.material;
           if (material != null) {
                if (TextUtils.isEmpty(material.url)) {
                    // A null id or tag is passed on as an empty string. The analytics label is
                    // built from the raw fields, without that replacement.
                    String id = hotImgSet.id;
                   id = id == null ? "" : id;
                    String tag = hotImgSet.material.tag;
                    tag = tag != null ? tag : "";
                    DouTuSecondaryActivity.launch(getContext(), id, tag);
                    MobclickAgent.onEvent(getContext(), "douTuCategoryImageClickEvent"
                            , hotImgSet.id + "_" + hotImgSet.material.tag);
                } else {
                    ImageViewerLauncher.openUrl(context, hotImgSet.material.url);
                    MobclickAgent.onEvent(getContext(), "douTuCategoryImageClickEvent"
                            , hotImgSet.material.url);
                }
            }
        }
    }

    /**
     * Makes the image area a square with each side equal to width. The cast assumes that area sits
     * directly inside a RelativeLayout.
     */
    public void setImgSetSideLen(int width) {
        LayoutParams layoutParams = (LayoutParams) imageLayout.getLayoutParams();
        layoutParams.height = width;
        layoutParams.width = width;
        imageLayout.setLayoutParams(layoutParams);
    }
}
