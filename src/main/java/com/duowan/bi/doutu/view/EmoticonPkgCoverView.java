/*
 * Square cover tile for an emoticon package, showing a cover image, title, picture count label and
 * folder image. setPkgData or setPkgDataWithCover binds a package and chooses between a fixed
 * cover and the package's first picture. The view registers itself as its own View click listener
 * and forwards each click, with the bound data, to a listener of its nested OnClickListener type.
 * The other methods adjust sizes, padding and visibility of individual children.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuUtils;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.NumberFormatUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 表情包封面view，可显示表情包图片张数
 */
public class EmoticonPkgCoverView extends LinearLayout implements View.OnClickListener {
    private EmoticonBeanRsp data;
    private Context context;
    private SimpleDraweeView coverImage;
    private TextView titleText;
    private TextView emoCountText;
    private RelativeLayout coverLayout;
    private ImageView folderImage;

    public EmoticonPkgCoverView(Context context) {
        this(context, null);
    }

    public EmoticonPkgCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonPkgCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the dp conversion in setFolderImgPadding.
        this.context = context;

        inflate(context, R.layout.emoticon_pkg_cover_view_layout, this);
        coverImage = (SimpleDraweeView) findViewById(R.id.emoticon_img_sdv);
        titleText = (TextView) findViewById(R.id.title_tv);
        emoCountText = (TextView) findViewById(R.id.emo_pkg_count);
        coverLayout = (RelativeLayout) findViewById(R.id.emoticon_img_rl);
        folderImage = (ImageView) findViewById(R.id.folder_img_iv);

        // Fills the parent by default; a parent that adds this view with its own params replaces
        // these.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // this implements View.OnClickListener but not the nested interface, so this call resolves
        // to View's setOnClickListener rather than the overload below.
        setOnClickListener(this);
    }

    public void setPkgData(EmoticonBeanRsp data) {
        setPkgDataWithCover(data, R.drawable.favour_emoticon_cover);
    }

    /**
     * A null package hides the view with INVISIBLE, keeping its space, and keeps the previously
     * bound data. A non-null package must have a non-null emoticonId. Ids containing
     * "mystoreloveemoticon" show emptyCoverId centred; others show their first picture
     * centre-cropped. The scale type is set in both branches so one binding's choice never carries
     * into the next.
     */
    public void setPkgDataWithCover(EmoticonBeanRsp data, int emptyCoverId) {
        if (data != null) {
            this.data = data;
            setVisibility(VISIBLE);
            if (data.emoticonId.contains("mystoreloveemoticon")) {
                coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER);
                ImageSelectorUtil.loadImageRes(coverImage, emptyCoverId);
            } else {
                coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                DouTuUtils.loadFirstPic(coverImage, data.emoticonList);
            }
            titleText.setText(data.emoticonName);
        } else {
            setVisibility(INVISIBLE);
        }
    }

    public void setEmoFolderTopImg(int resId) {
        folderImage.setImageResource(resId);
    }

    public void setEmoticonNum(int emoticonNum) {
        // The number is formatted by NumberFormatUtils and padded with three spaces before and two
        // after "张".
        emoCountText.setText("   " + NumberFormatUtils.formatThousand(emoticonNum) + "张  ");
    }

    public EmoticonBeanRsp getData() {
        return data;
    }

    @Override
    public void onClick(View v) {
        // data is still null if no package was ever bound, so listeners must accept null.
        if (clickListener != null) {
            clickListener.onEmoPkgCoverViewClick(data);
        }
    }

    public void setCornermMarkVisibility(int visibility) {
        emoCountText.setVisibility(visibility);
    }

    /**
     * The cast requires the cover layout's parent to be a LinearLayout; the cover becomes a square
     * of length pixels.
     */
    public void setCoverSideLength(int length) {
        LayoutParams p = (LayoutParams) coverLayout.getLayoutParams();
        p.height = length;
        p.width = length;
        coverLayout.setLayoutParams(p);
    }

    /**
     * padding is in dp and is applied to the left and right only.
     */
    public void setFolderImgPadding(int padding) {
        int dp = DensityUtil.dpToPx(context, padding);
        folderImage.setPadding(dp, 0, dp, 0);
    }

    public interface OnClickListener {
        void onEmoPkgCoverViewClick(EmoticonBeanRsp data);
    }

    private OnClickListener clickListener;

    /**
     * Takes the nested interface, so it overloads View's setOnClickListener by parameter type
     * instead of replacing the self-registered View listener.
     */
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitleVisibility(int visibility){
        titleText.setVisibility(visibility);
    }
}
