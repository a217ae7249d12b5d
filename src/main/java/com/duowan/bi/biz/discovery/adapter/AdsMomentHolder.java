/*
 * Binds an ad row of the community feed. bindViews must run first to find the row's views.
 * bindData then looks up a TTFeedAd in FeedAdManager by the moment id of the row's comment and
 * hides the content when there is none. Otherwise it shows the ad's title and first image and
 * registers the content view for the ad's clicks. The last registered ad and the row position are
 * kept in fields, so rebinding the same ad skips registration while click reports use the newest
 * position.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.duowan.bi.R;
import com.duowan.bi.ad.toutiao.FeedAdManager;
import com.duowan.bi.biz.discovery.bean.FeedItem;
import com.duowan.bi.biz.discovery.bean.FromType;
import com.duowan.bi.statistics.StatisticsReporter;
import com.duowan.bi.wup.ZB.MomComment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad row of the community list. The row's moment is a slot whose id keys the feed ad loaded
 * for it; until that ad is there the row stays empty.
 */
public class AdsMomentHolder extends BaseMomentHolder {
    private final int sourceType;
    private FromType fromType = FromType.NULL;
    private ViewGroup rootView;
    private View contentLayout;
    private TextView titleView;
    private SimpleDraweeView imageView;
    private TTFeedAd boundAd;
    private int boundPosition;

    public AdsMomentHolder(Context context, ExtendedMomentAdapter adapter, int sourceType) {
        super(context, adapter);
        this.sourceType = sourceType;
    }

    public void bindViews(View itemView) {
        rootView = (ViewGroup) itemView;
        contentLayout = itemView.findViewById(R.id.moment_ad_content_layout);
        titleView = itemView.findViewById(R.id.moment_ad_title);
        imageView = itemView.findViewById(R.id.moment_ad_image);
    }

    public void setFromType(FromType fromType) {
        this.fromType = fromType;
    }

    public void bindData(FeedItem item, final int position) {
        MomComment comment = item.getComment();
        TTFeedAd ad = comment == null || comment.tMoment == null ? null
                : FeedAdManager.getInstance().getFeedAd(comment.tMoment.lMomId);
        if (ad == null) {
            contentLayout.setVisibility(View.GONE);
            // Clearing boundAd makes the next ad bound here register again, even if it is the one
            // shown before.
            boundAd = null;
            return;
        }
        contentLayout.setVisibility(View.VISIBLE);
        // Kept in a field rather than captured, so the listener made at registration reports the
        // row's current position after recycling.
        boundPosition = position;
        titleView.setText(ad.getTitle());
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            imageView.setImageURI(ad.getImageList().get(0).getImageUrl());
        } else {
            // An ad without images clears the picture, so a recycled row does not keep the
            // previous one.
            imageView.setImageURI((String) null);
        }
        // A recycled row showing the same ad keeps its registration.
        if (ad != boundAd) {
            boundAd = ad;
            List<View> clickViews = new ArrayList<>();
            clickViews.add(contentLayout);
            // The same list serves as the click and the creative views; only the creative-click
            // callback counts FeedAdsClick with the row position.
            ad.registerViewForInteraction(rootView, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    StatisticsReporter.reportEvent("FeedAdsClick", "Community", String.valueOf(boundPosition));
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                }
            });
        }
    }
}
