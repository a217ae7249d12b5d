/*
 * Renders one grid card as an ad slot, filling the cover, title and ad label views inherited from
 * MaterialCardCellLayout from one of three ad sources. A null feed or spin payload hides the card
 * with INVISIBLE. The feed binding makes the card itself the click and creative area. It registers
 * the card and reports exposure only when alreadyShow is false, so a card that was already shown
 * is neither registered nor counted again. The express-ad path replaces the container's children
 * with a wrapper around the SDK view and adds a new label image on top.
 */
package com.duowan.bi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.duowan.bi.R;
import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.tool.view.MaterialCardCellLayout;
import com.duowan.bi.utils.AdUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.dralavo.commonutil.util.LogUtil;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;

import java.util.ArrayList;
import java.util.List;

public class MaterialCardADCellLayout extends MaterialCardCellLayout {

    public MaterialCardADCellLayout(Context context) {
        this(context, null);
    }

    public MaterialCardADCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialCardADCellLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 8dp corner radius is converted to pixels with the screen density; for example,
        // density 3.0 gives a radius of 24px.
        setRadius(8 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 信息流广告
     * @param adData
     */
    public void bindFeedAd(final TTFeedAd adData, final boolean isNewUser, final String source, final int position, boolean alreadyShow) {
        // INVISIBLE rather than GONE keeps the cell's measured size, so the cells around it in the
        // grid do not shift.
        if (adData == null) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            // 可点击view集合【或view】
            List<View> clickViewList = new ArrayList<>();
            // The whole card is the clickable area, so a tap anywhere on it counts as an ad click.
            clickViewList.add(this);
            // 创意view和可不可点击view集合【或view】
            List<View> creativeViewList = new ArrayList<>();
            // The same card is also the creative area, and the creative-click callback below fires
            // for taps on it.
            creativeViewList.add(this);

            // Only the first image is used. A null or empty list leaves the cover as it was, which
            // on a reused cell is the previous content.
            if (adData.getImageList() != null && adData.getImageList().size() > 0) {
                TTImage image = adData.getImageList().get(0);
                ImageSelectorUtil.load(coverImage, image.getImageUrl());
            }
            if (adData.getTitle() != null) {
                titleView.setText(adData.getTitle());
            }
            adLabel.setBackgroundResource(R.drawable.material_type_ad_bg);
            adLabel.setVisibility(VISIBLE);
            adMark.setVisibility(VISIBLE);

            // Registration and both exposure reports are skipped for a card that was already
            // shown, so scrolling back to it does not register listeners twice or inflate exposure
            // counts.
            if (!alreadyShow) {
                adData.registerViewForInteraction(this, clickViewList, creativeViewList,
                        new TTNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, TTNativeAd ad) {
                            }

                            @Override
                            public void onAdCreativeClick(View view, TTNativeAd ad) {
                                // Each creative click sends two reports: one tagged with the ad
                                // source and user type, and one carrying the card's list position
                                // as a string.
                                StatisticsReporter.report("MainListAdsClick", source, "JRTT", AdUtils.getAdInfo(4, isNewUser));
                                StatisticsReporter.report("FeedAdsClick", source, String.valueOf(position));
                            }

                            @Override
                            public void onAdShow(TTNativeAd ad) {
                            }
                        });
                StatisticsReporter.report("MainListAdsExposure", source, "JRTT", AdUtils.getAdInfo(4, isNewUser));
                StatisticsReporter.report("FeedAdsExposure", source, String.valueOf(position));
            }
        }
    }

    /**
     * Spin广告
     * @param spinAdRsp
     */
    public void bindSpinAd(SpinAdRsp spinAdRsp) {
        if (spinAdRsp == null) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(VISIBLE);

            // The image is loaded and the scale type switched to FIT_CENTER only when a URL
            // exists; the title and label are set either way.
            if (spinAdRsp.imgUrl() != null) {
                ImageSelectorUtil.load(coverImage, spinAdRsp.imgUrl());
                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
                builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                coverImage.setHierarchy(builder.build());
            }
            titleView.setText(spinAdRsp.title());
            adLabel.setBackgroundResource(R.drawable.material_type_ad_bg);
            adLabel.setVisibility(VISIBLE);
        }
    }

    /**
     * 广点通广告
     * @param expressADView
     */
    public void showNativeAd(NativeExpressADView expressADView) {
        // If the SDK view is already inside the container's first child, the cell was rebound with
        // the same ad, so it returns before adding the view a second time.
        if (container.getChildCount() > 0 && container.getChildAt(0) == expressADView.getParent()) {
             return;    //软件回收，或者控件重复利用时重复添加
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // A view can have only one parent, so it is detached from any earlier cell first; addView
        // would throw IllegalStateException otherwise.
        if (expressADView.getParent() != null) {
            ((ViewGroup) expressADView.getParent()).removeView(expressADView);
        }
        // 广点通广告
        FrameLayout frameLayout = new FrameLayout(getContext());
        container.addView(frameLayout, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The ad view gets a fixed width of 300dp converted to pixels and fills the wrapper's
        // height.
        frameLayout.addView(expressADView, new FrameLayout.LayoutParams(ScreenUtil.dpToPx(getContext(), 300), ViewGroup.LayoutParams.MATCH_PARENT));
        // render is called only after the view is attached to the wrapper.
        expressADView.render();
        // 广点通信息
        AdData adData = expressADView.getBoundData();
        if (adData != null) {
            titleView.setText(adData.getTitle());
            LogUtil.log("ToolMainMaterialAdapter," + adData.getTitle());
        }
        // The adLabel field is replaced by a new ImageView that RelativeLayout rules place at the
        // right edge, 4dp from the right and 3dp from the top, and that is added last so it draws
        // above the ad.
        adLabel = new ImageView(getContext());
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.rightMargin = ScreenUtil.dpToPx(getContext(), 4);
        relativeLayoutParams.topMargin = ScreenUtil.dpToPx(getContext(), 3);
        adLabel.setLayoutParams(relativeLayoutParams);
        adLabel.setImageResource(R.drawable.material_type_ad_bg);
        container.addView(adLabel);
    }

}
