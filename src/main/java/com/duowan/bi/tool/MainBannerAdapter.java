/*
 * Supplies looping banner pages to a RollPagerView from a list of MainBanner items. getView
 * inflates one page per banner, tags the image with its banner and sends taps to onClick. onClick
 * either downloads or launches an app (action 2) or opens the banner URL, then reports the click
 * to stats and to the optional reportAction. sourceType chooses the stats event name and
 * cornerRadius rounds the images. Both are read when a page is built or clicked, so their setters
 * take effect on the next build or click.
 */
package com.duowan.bi.tool;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.MainBanner;
import com.duowan.bi.proto.request.ReportFirstClickProto;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.tool.view.ToolBannerLayout;
import com.duowan.bi.utils.ApkDownloadUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class MainBannerAdapter extends LoopPagerAdapter implements View.OnClickListener{

    /**
     * The adapter keeps its own copy of the banners, and getRealCount reports its size to the loop
     * adapter.
     */
    private List<MainBanner> banners = new LinkedList<>();
    private Activity activity;
    private LayoutInflater inflater;
    private int sourceType = 0;// 1:表情首页
    private float cornerRadius = 0;//圆角
    private ToolBannerLayout.UmengReportAction reportAction;

    public MainBannerAdapter(Activity activity, RollPagerView rollPagerView, int sourceType) {
        super(rollPagerView);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.sourceType = sourceType;
    }

    /**
     * A null or empty list is ignored, so the current banners stay in place.
     */
    public void setBanners(List<MainBanner> banners) {
        if (null != banners && banners.size() > 0) {
            this.banners.clear();
            this.banners.addAll(banners);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The banner comes from the tag set in getView; a view without that tag is ignored.
        if (v.getTag(R.id.tool_main_header_banner) instanceof MainBanner) {
            MainBanner mainBanner = (MainBanner) v.getTag(R.id.tool_main_header_banner);
            // Action 2 downloads or launches an app by package and class name; every other action
            // opens the url in the viewer.
            if (mainBanner.action == 2) {
                ApkDownloadUtils.downloadOrLaunchWithAction(activity, mainBanner.url, mainBanner.app_name, mainBanner.app_package, mainBanner.class_name);
            } else {
                ImageViewerLauncher.openUrl(activity, mainBanner.url, 2);
            }
            // These reports run after navigation, for either action.
            MaterialStatReporter.sendProto(new ReportFirstClickProto(4));
            MaterialStatReporter.reportUrl(mainBanner.url);
            // sourceType 1 logs under the emoji-home event name; any other value uses the
            // tool-home name.
            if (sourceType == 1) {
                StatisticsUtil2.onPageEventValue(activity, "emojiMainBannerClick", mainBanner.url);
            } else {
                StatisticsUtil2.onPageEventValue(activity, "toolmainbannerclickevent", mainBanner.url);
            }
            if (reportAction != null) {
                reportAction.onReport(activity, mainBanner);
            }
        }
    }


    @Override
    public View getView(final ViewGroup container, int position) {
        MainBanner banner = banners.get(position);
        // Each call inflates a new page; no view is reused.
        View view = inflater.inflate(R.layout.banner_list_item, container, false);
        SimpleDraweeView sdv = view.findViewById(R.id.icon_sdv);
        sdv.setTag(R.id.tool_main_header_banner, banner);
        sdv.setOnClickListener(this);
        // With an empty image URL the drawee gets no image but stays clickable.
        if (!TextUtils.isEmpty(banner.img)) {
            ImageSelectorUtil.loadImage(sdv, banner.img);
        }
        sdv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Rounding applies only when cornerRadius was set above zero before the page is built.
        if (cornerRadius > 0) {
            sdv.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(cornerRadius));
        }
        TextView textView = view.findViewById(R.id.name_tv);
        textView.setText(banner.text);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public int getRealCount() {
        return banners.size();
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setReportAction(ToolBannerLayout.UmengReportAction reportAction) {
        this.reportAction = reportAction;
    }
}
