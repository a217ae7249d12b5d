/*
 * Builds a card in code: a vertical column holding a RelativeLayout with the cover picture and its
 * corner overlays, above a single-line title of fixed height. onMeasure sets the cover's height on
 * every pass. By default that height is the card's width; when the parent fixes the height, it is
 * that height minus the title row. bindData puts a CardCellItem into the cover and title and, when
 * asked, names its kind through getTypeLabel.
 */
package com.duowan.bi.tool.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A material card: the cover picture over a one-line title. The cover is square unless the card is
 * given an exact height, in which case it takes what the title leaves. A label in the corner can
 * tell the kind of material (video, dubbing, ...).
 */
public class MaterialCardCellLayout extends FrameLayout {

    /**
     * What a card shows: cover url, title and material kind (the server's bi_cate_type).
     */
    public interface CardCellItem {
        String imgUrl();

        String imgDesc();

        String cateType();
    }

    protected RelativeLayout container;
    protected SimpleDraweeView coverImage;
    protected TextView titleView;
    /** Corner badge of ads. */
    protected ImageView adLabel;
    /** The "广告" mark of ads. */
    protected View adMark;
    /**
     * Visible only when bindData is called with showLabel and the kind maps to a label in
     * getTypeLabel.
     */
    private TextView typeLabel;
    /** Height of the title row in pixels. */
    private int textHeight;

    public MaterialCardCellLayout(Context context) {
        this(context, null);
    }

    public MaterialCardCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialCardCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        container = new RelativeLayout(context);
        // Height 0 is only a starting value; onMeasure replaces it before the first layout.
        content.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        coverImage = new SimpleDraweeView(context);
        coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        container.addView(coverImage, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        typeLabel = new TextView(context);
        typeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        typeLabel.setTextColor(Color.WHITE);
        typeLabel.setBackgroundColor(0x99000000);
        typeLabel.setPadding(dp(4), dp(1), dp(4), dp(1));
        typeLabel.setVisibility(GONE);
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        typeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        typeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        typeParams.setMargins(dp(4), 0, 0, dp(4));
        container.addView(typeLabel, typeParams);

        adLabel = new ImageView(context);
        adLabel.setVisibility(GONE);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelParams.setMargins(0, dp(3), dp(4), 0);
        container.addView(adLabel, labelParams);

        TextView mark = new TextView(context);
        mark.setText("广告");
        mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mark.setTextColor(Color.WHITE);
        mark.setBackgroundColor(0x66000000);
        mark.setPadding(dp(3), 0, dp(3), 0);
        mark.setVisibility(GONE);
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(mark, markParams);
        adMark = mark;

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // At density 2.0, dp(30) is 30 × 2 + 0.5 = 60.5, truncated to 60 pixels.
        textHeight = dp(30);
        content.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, textHeight));
    }

    private int dp(float value) {
        // Adds 0.5 before the int cast so positive values round to the nearest pixel.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact height the cover is square: a 300-pixel-wide card gets a 300-pixel
        // cover, and the card grows by the title row.
        int coverHeight = width;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // An exact 400-pixel card with a 60-pixel title row gets a 340-pixel cover. A height
            // smaller than the title row clamps the cover to 0 rather than going negative.
            coverHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - textHeight);
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // setLayoutParams asks for a new layout, so it is called only when the height actually
        // changes, not on every measure pass.
        if (params.height != coverHeight) {
            params.height = coverHeight;
            container.setLayoutParams(params);
        }
        // The children are measured after the cover's height is set, so they see the new value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Shows the item; with showLabel its kind is named in the corner of the cover.
     */
    public void bindData(CardCellItem item, boolean showLabel) {
        setVisibility(VISIBLE);
        // Both ad views are hidden on each bind, so a reused card never keeps them from an earlier
        // item; nothing in this class shows them.
        adLabel.setVisibility(GONE);
        adMark.setVisibility(GONE);
        // A null item clears the title and label but leaves the previous cover image in place.
        if (item == null) {
            titleView.setText("");
            typeLabel.setVisibility(GONE);
            return;
        }
        String url = item.imgUrl();
        if (!TextUtils.isEmpty(url)) {
            ImageSelectorUtil.loadImage(coverImage, url);
        } else {
            // The cast picks the Uri overload of setImageURI, clearing the cover when the item has
            // no url.
            coverImage.setImageURI((Uri) null);
        }
        titleView.setText(item.imgDesc());
        // With showLabel false, or a kind getTypeLabel does not know, label is null and the corner
        // label is hidden.
        String label = showLabel ? getTypeLabel(item.cateType()) : null;
        typeLabel.setText(label);
        typeLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /**
     * "video" and "local_sdk_video" share "视频". Null or any unlisted kind gives null, meaning no
     * label.
     */
    private static String getTypeLabel(String cateType) {
        if (cateType == null) {
            return null;
        }
        switch (cateType) {
            case "video":
            case "local_sdk_video":
                return "视频";
            case "av_mix":
                return "配音";
            case "local_sdk_gif":
                return "GIF";
            case "html5":
                return "H5";
            case "custom":
                return "自定义";
            default:
                return null;
        }
    }

    public void setPlaceholderImage(int resId) {
        coverImage.getHierarchy().setPlaceholderImage(resId);
    }

    public void setRadius(float radius) {
        // Rounds only the cover picture's corners; the radius is in pixels, as passed.
        coverImage.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
    }

    /**
     * @param textHeightDp height of the title row
     * @param textSizeSp   size of the title
     */
    public void setDiscretSize(int textHeightDp, int textSizeSp) {
        setTextHeight(textHeightDp);
        setTextSize(textSizeSp);
    }

    public void setTextHeight(int textHeightDp) {
        // The argument is in dp and is converted here. The new height also changes the cover at
        // the next onMeasure, since an exactly sized card gives the cover what the title leaves.
        textHeight = dp(textHeightDp);
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        params.height = textHeight;
        titleView.setLayoutParams(params);
    }

    public void setTextSize(int textSizeSp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }
}
