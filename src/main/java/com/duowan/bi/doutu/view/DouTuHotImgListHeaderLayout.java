/*
 * Builds the header shown above the hot-image list: it inflates a fixed layout, sizes the
 * recommended-emoticon strip from the screen width, and wires the entry buttons to activities and
 * analytics events. loadData starts three CACHE_NET requests, and each reply goes to a callback
 * that fills one section and switches its visibility. The static callbacks reach the header
 * through WeakHolder and stop early when get() returns nothing. The recommended-emoticon request
 * uses an anonymous callback that reads the header's field directly. Call setActivity before the
 * entries that use the activity can be clicked.
 */
package com.duowan.bi.doutu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.biz.tool.MoreEntryActivity;
import com.duowan.bi.common.WeakHolder;
import com.duowan.bi.doutu.CreateEmoticonPkgActivity;
import com.duowan.bi.doutu.DouTuImgSortActivity;
import com.duowan.bi.doutu.EmoticonPkgListActivity;
import com.duowan.bi.entity.DouTuHotImgSetRsp;
import com.duowan.bi.entity.GetRecommendEmotionRsp;
import com.duowan.bi.entity.MainRsp;
import com.duowan.bi.entity.ToolMaterialTabStripRsp;
import com.duowan.bi.me.FloatWinSettingActivity;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.DouTuBannerRequest;
import com.duowan.bi.proto.HotTuJiRequest;
import com.duowan.bi.proto.MainPageRequest;
import com.duowan.bi.proto.RecommendEmotionRequest;
import com.duowan.bi.proto.RecommendedDailyRequest;
import com.duowan.bi.tool.view.ToolBannerLayout;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.PrefUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DouTuHotImgListHeaderLayout extends LinearLayout implements View.OnClickListener {
    private TextView floatWinItem;
    private TextView makeToolsItem;
    private TextView myPkgItem;
    private TextView createPkgItem;
    private View dividerTwo;

    private View moreEmoticonBtn;

    private View moreHotEmoPkgBtn;

    private DouTuMainHeaderMaterialSortLayout materialSortLayout;
    private ToolBannerLayout bannerLayout;
    private RecdMaterialSetHorScrollLayout materialSetScrollLayout;
    private DoutuMainHeaderHotEmoPkgLayout hotEmoPkgLayout;
    private DoutuMainRecommendEmoticonSetLayout recommendEmoticonLayout;

    private DoutuMainHotEmoPkgHorizontalScrollView hotEmoPkgScroll;


    /**
     * Used by onClick. The tool-entry branch does nothing while it is null, and the
     * create-package, login and float-window branches pass it to the screens they start and to the
     * analytics calls.
     */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public DouTuHotImgListHeaderLayout(Context context) {
        this(context, null);
    }

    public DouTuHotImgListHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DouTuHotImgListHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.doutu_hot_img_header_layout, this);

        setOrientation(LinearLayout.VERTICAL);

        // Writes 4 under the hot-emoticon-package display preference each time a header is
        // constructed, replacing any value stored before.
        PrefUtil.putInt(R.string.pref_key_hot_emo_pkg_display_item, 4);

        myPkgItem = findViewById(R.id.dt_head_item_my);
        floatWinItem = findViewById(R.id.dt_head_item_fw);
        makeToolsItem = findViewById(R.id.dt_head_item_make_tools);
        createPkgItem = findViewById(R.id.dt_head_item_create_emo_pkg);

        dividerTwo = findViewById(R.id.divider_tag_two);

        hotEmoPkgScroll = findViewById(R.id.hot_emo_pkg_hs);
        LinearLayout emoticonView = findViewById(R.id.emoticon_layout);
        moreEmoticonBtn = findViewById(R.id.btn_more_emoticon);
        recommendEmoticonLayout = findViewById(R.id.recommend_emo_pkg_layout);
        materialSortLayout = findViewById(R.id.header_material_sort_layout);
        bannerLayout = findViewById(R.id.banner_layout);
        materialSetScrollLayout = findViewById(R.id.recd_material_hsl_layout);
        // Sizes four recommended cells across the screen with five 10dp gaps, then adds 62dp per
        // cell for the content below the image. For a 1080px-wide screen at density 3 the gap is
        // 30px, a cell is (1080 - 150) / 4 = 232px and a row is 232 + 186 = 418px.
        int padding = ScreenUtil.dip2px(context, 10f);
        int imageEmoticonLen = (context.getResources().getDisplayMetrics().widthPixels - padding * 5) / 4;
        int pkgLayoutHeight = imageEmoticonLen + ScreenUtil.dip2px(context, 62f);

        // The strip gets room for two rows, 836px in the example above. The cast relies on the
        // inflated layout giving this view LinearLayout parameters.
        LayoutParams layoutParams = (LayoutParams) recommendEmoticonLayout.getLayoutParams();
        layoutParams.height = pkgLayoutHeight * 2;
        recommendEmoticonLayout.setLayoutParams(layoutParams);

        hotEmoPkgLayout = findViewById(R.id.hot_emo_pkg_layout);
        moreHotEmoPkgBtn = findViewById(R.id.btn_more_hot_emo_pkg);

        myPkgItem.setOnClickListener(this);
        floatWinItem.setOnClickListener(this);
        makeToolsItem.setOnClickListener(this);
        createPkgItem.setOnClickListener(this);

        moreEmoticonBtn.setOnClickListener(this);
        moreHotEmoPkgBtn.setOnClickListener(this);

    }

    /**
     * Returns true only while the hot-package scroller or the banner reports a touch in progress.
     * It does not report whether they hold data.
     */
    public boolean hasHeaderContent() {
        return hotEmoPkgScroll.isTouching() || bannerLayout.isTouching();
    }

    /**
     * Returns the touch state of the material-set strip, in the same way as hasHeaderContent.
     */
    public boolean isMaterialSetShown() {
        return materialSetScrollLayout.isTouching();
    }

    /**
     * Shows or hides the second divider together with the hot-package section, so hiding the
     * section leaves no stray divider.
     */
    private void showHotEmoPkgLayout(boolean showLayout) {
        dividerTwo.setVisibility(showLayout ? View.VISIBLE : View.GONE);
        hotEmoPkgLayout.setVisibility(showLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the automatic scrolling of the recommended strip. resumeRecommend restarts it, and
     * both do nothing when the view is null.
     */
    public void pauseRecommend() {
        if (recommendEmoticonLayout != null) {
            recommendEmoticonLayout.stopAutoScroll();
        }
    }


    public void resumeRecommend() {
        if (recommendEmoticonLayout != null) {
            recommendEmoticonLayout.startAutoScroll();
        }
    }


    /**
     * Returns the data id from getImgDataIdAt(pos) of the hot-package section. It returns null
     * while that section is hidden, for example after a failed cached reply has hidden it.
     */
    public String getHotEmoPkgTitle(int pos) {
        if (hotEmoPkgLayout != null && hotEmoPkgLayout.getVisibility() == VISIBLE) {
            return hotEmoPkgLayout.getImgDataIdAt(pos);
        } else {
            return null;
        }
    }

    /**
     * All requests use CACHE_NET. A failed or empty response hides a section only when it came
     * from cache, so a failed network reply leaves what an earlier reply showed. The banner
     * callback follows the same rule.
     */
    public void loadData() {
        // 热门表情包
        HotTuJiRequest tuJiRequest = new HotTuJiRequest();
        ProtoRequest.create(hashCode(), tuJiRequest).execute(CachePolicy.CACHE_NET, new HotImgSetCallback(this));

        DouTuBannerRequest bannerRequest = new DouTuBannerRequest();
        ProtoRequest.create(hashCode(), bannerRequest).execute(CachePolicy.CACHE_NET, new HotEmoPkgBannerCallback(this));

        // 推荐的表情
        getRecommendEmoticonList();
    }

    /**
     * 请求推荐的表情包
     */
    private void getRecommendEmoticonList() {
        // The anonymous callback reaches recommendEmoticonLayout through this header directly,
        // unlike the static WeakHolder callbacks.
        RecommendEmotionRequest.loadWithSize(UserModel.getUid(), 0, 200, CachePolicy.CACHE_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if(response != null){
                    GetRecommendEmotionRsp rsp = response.getResponse(RecommendEmotionRequest.class);
                    if (response.resultCode >= ResponseCode2.SUCCESS && (rsp != null)) {
                        // The strip needs at least four items to show. A reply with three or fewer
                        // counts as a failure: from cache it hides the strip, and from the network
                        // it changes nothing.
                        if(rsp.list != null && rsp.list.size() > 3){
                            recommendEmoticonLayout.setVisibility(View.VISIBLE);
                            recommendEmoticonLayout.setData(rsp.list);
                            return;
                        }
                    }
                    // Reached for a failed reply, a null body or a short list. Only the cached
                    // case hides the strip.
                    if (DataFrom.Cache == response.dataFrom) {
                        recommendEmoticonLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view by identity with the entry views bound in the
        // constructor.
        if (v == makeToolsItem) {
            if (activity != null) {
                MoreEntryActivity.start(getContext());
                StatisticsUtil2.onEvent(activity, "ToolEntryItemClickEvent", "表情恶搞");
            }
        } else if (v == createPkgItem) {
            // Starting package creation needs both a login and a loaded profile; otherwise the
            // login screen opens. The analytics event below is sent in either case.
            if(UserModel.isLogined() && UserModel.getUserProfile() != null){
                CreateEmoticonPkgActivity.start(activity, 0);
                StatisticsUtil2.onEvent(getContext(), "CreateEmojiPackageEnryBtnClick", "MainPage");
            }else{
                ImageViewerLauncher.launchLogin(activity);
            }
            StatisticsUtil2.onEvent(activity, "ToolEntryItemClickEvent", "创建表情包");
        } else if (v == myPkgItem) {
            EmoticonPkgListActivity.launchDefault(getContext());
            StatisticsUtil2.onEvent(activity, "ToolEntryItemClickEvent", "我的表情包");
        } else if (v == floatWinItem) {
            activity.startActivity(new Intent(activity, FloatWinSettingActivity.class));
            StatisticsUtil2.onEvent(activity, "ToolEntryItemClickEvent", "斗图悬浮球");
        } else if (v == moreEmoticonBtn) {
            // Passes whatever the recommended strip holds now, which may be nothing if no reply
            // has filled it yet.
            ImageViewerLauncher.launchRecommendEmoticonList(getContext(), recommendEmoticonLayout.getData());
            MobclickAgent.onEvent(getContext(),"RecomEmojiPackageLookAllBtnClick");
        } else if (v == moreHotEmoPkgBtn) {
            DouTuImgSortActivity.start(getContext());
            StatisticsUtil2.onEvent(activity, "ZBHotEmojiPkgSeeAllBtnClick");
        }

    }

    /**
     * Fills the hot-package section from the HotTuJiRequest reply. A successful, non-empty set
     * shows the section and its divider, and a failed or empty cached reply hides both. Any other
     * reply leaves the section as it was.
     */
    private static class HotImgSetCallback extends WeakHolder<DouTuHotImgListHeaderLayout> implements ProtoCallback2 {

        public HotImgSetCallback(DouTuHotImgListHeaderLayout weakObj) {
            super(weakObj);
        }

        @Override
        public void onResponse(ProtoResponse response) {
            // get() gives the header this callback was built with. A null header or a null
            // response ends the callback with no change.
            DouTuHotImgListHeaderLayout layout = get();
            if (layout == null || response == null)
                return ;
            DouTuHotImgSetRsp hotImgSetRsp = response.getResponse(HotTuJiRequest.class);

            if (response.resultCode >= ResponseCode2.SUCCESS && hotImgSetRsp != null
                    && hotImgSetRsp.size() > 0) {
                layout.hotEmoPkgLayout.setData(hotImgSetRsp);
                // 显示表情包
                layout.showHotEmoPkgLayout(true);
            } else if (DataFrom.Cache == response.dataFrom) {
                // 无数据则不显示表情包
                layout.showHotEmoPkgLayout(false);
            }
        }

    }

    /**
     * Shows the material-set strip with entry 0 of a successful RecommendedDailyRequest reply. A
     * failed or empty cached reply hides the strip, and any other reply leaves it as it is.
     */
    private static class ToolTabStripCallback extends WeakHolder<DouTuHotImgListHeaderLayout> implements ProtoCallback2 {

        protected ToolTabStripCallback() {
            super(null);
        }

        @Override
        public void onResponse(ProtoResponse response) {
            DouTuHotImgListHeaderLayout layout = get();
            if (layout == null)
                return ;
            ToolMaterialTabStripRsp rsp = response.getResponse(RecommendedDailyRequest.class);
            if (response.resultCode >= ResponseCode2.SUCCESS && rsp != null) {
                layout.materialSetScrollLayout.setVisibility(View.VISIBLE);
                layout.materialSetScrollLayout.setData(rsp.get(0));
            } else if (DataFrom.Cache == response.dataFrom) {
                layout.materialSetScrollLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Like the other callbacks, this one hides the banner on a failed or empty response only
     * when it came from cache.
     */
    private static class HotEmoPkgBannerCallback extends WeakHolder<DouTuHotImgListHeaderLayout> implements ProtoCallback2 {

        public HotEmoPkgBannerCallback(DouTuHotImgListHeaderLayout weakObj) {
            super(weakObj);
        }

        @Override
        public void onResponse(ProtoResponse response) {
            DouTuHotImgListHeaderLayout layout = get();
            if (layout == null || response == null)
                return ;
            ArrayList bannerItems = (ArrayList) response.getResponse(DouTuBannerRequest.class);

            if (response.resultCode >= ResponseCode2.SUCCESS && bannerItems != null
                    && bannerItems.size() > 0) {
                layout.bannerLayout.setVisibility(View.VISIBLE);
                layout.bannerLayout.setBanners(bannerItems, 1);
            } else if (DataFrom.Cache == response.dataFrom) {
                layout.bannerLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills the material-sort cells from the main-page reply. When a cached reply failed or was
     * empty, it uses the default categories of the layout instead.
     */
    private static class MainCategoryCallback extends WeakHolder<DouTuHotImgListHeaderLayout> implements ProtoCallback2 {

        protected MainCategoryCallback() {
            super(null);
        }

        @Override
        public void onResponse(ProtoResponse response) {
            DouTuHotImgListHeaderLayout layout = get();
            if (layout == null)
                return;

            MainRsp rsp = response.getResponse(MainPageRequest.class);

            // A cached failure is rewritten as a success that carries getDefaultCategories(), so
            // the next check passes. A network failure skips both blocks and keeps the cells
            // already shown.
            if ((response.resultCode < 0 || rsp == null) && response.dataFrom == DataFrom.Cache) {
                response.resultCode = 1;
                rsp = new MainRsp();
                rsp.category = layout.materialSortLayout.getDefaultCategories();
            }

            // Sets the cells when resultCode is non-negative and a reply exists. After the rewrite
            // above, this includes every cached failure.
            if (response.resultCode >= 0 && rsp != null) {
                layout.materialSortLayout.setMaterialCellItems(rsp.category);
            }
        }
    }

}
