/*
 * Shows material categories as sliding tabs over a ViewPager, with one page per category from the
 * pager adapter. The category list comes from a request made with a cache-then-network policy, so
 * the success callback can run once for cached data and again for network data. Each delivery is
 * pushed into the adapter and the tabs are rebuilt. The fragment arguments carry an image-flow
 * value and a push id, which are handed to the adapter. Activity results with request code 0 from
 * the save flow are passed on to the adapter's current child fragment.
 */
package com.duowan.bi.materiallibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.bi.baseui.utils.ToastHelper;
import com.duowan.bi.BaseFragmentWrapper;
import com.duowan.bi.R;
import com.duowan.bi.entity.TuKuCateListRsp;
import com.duowan.bi.materiallibrary.request.MaterialCateListRequest;
import com.duowan.bi.statistics.StatisticsUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.dralavo.commonutil.util.FP;
import com.yy.network.http.HttpMaster;
import com.yy.network.http.callback.ProtocolCallback;
import com.yy.network.http.respon.ApiError;
import com.yy.network.util.CachePolicy;
import com.yy.network.util.DataFrom;

import java.util.ArrayList;

import tv.athena.klog.api.KLog;

public class MaterialMainFragment extends BaseFragmentWrapper implements View.OnClickListener {


    private CateTabItemPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    public String extraImageProgress;// 流程:选择 裁剪 保存
    public long pushId;

    @Override
    public void initViews() {

        // Reads the keys that newInstance writes, and pushId falls back to 0 when its key is
        // absent. The listener added below needs viewPager to be assigned already, and that lookup
        // happens in initListeners.
        extraImageProgress = getArguments().getString("ext_image_progress");
        pushId = getArguments().getLong("ext_push_id", 0L);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is only written here; the tab position of each selection is stored
                // in it.
                currentPage = position;
                // Selecting the first tab clears the message badge shown on tab 0.
                if (position == 0) {
                    tabLayout.hideMsg(0);
                }

                ArrayList<String> list = pagerAdapter.getCateTabDatas();
                // The size check keeps get(position) in range when the adapter holds fewer
                // categories than the selected index. The event is then logged with the category
                // entry as its value.
                if (null != list && list.size() > position) {
                    if (null != pagerAdapter.getCateTabDatas() && null != pagerAdapter.getCateTabDatas().get(position)) {
                        StatisticsUtil.onEvent("MaterialLibMaterialMainTab",pagerAdapter.getCateTabDatas().get(position));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initListeners() {
        // Finds the views used by the other init methods: the tab strip, and the pager that
        // initViews and initData need to be non-null.
        ViewGroup root = (ViewGroup)findView(R.id.root_ll);
        tabLayout = (SlidingTabLayout)findView(R.id.sliding_tab_layout);
        viewPager = (ViewPager)findView(R.id.content_vp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.material_main_fragment;
    }

    @Override
    public void initData() {
        // The adapter is given the values read in initViews, so extraImageProgress and pushId must
        // already be set when this runs.
        pagerAdapter = new CateTabItemPagerAdapter(getChildFragmentManager());
        pagerAdapter.setImageProgress(extraImageProgress);
        pagerAdapter.setPushId(pushId);
        viewPager.setAdapter(pagerAdapter);
        // The tab strip mirrors the pager's adapter. After each load it is refreshed through
        // notifyDataSetChanged in the callback below.
        tabLayout.setViewPager(viewPager);
        // 请求分类
        loadCategories();
    }

    /**
     * Index of the tab most recently selected by the user, set by the page change listener.
     */
    public int currentPage;

    public void loadCategories() {

        showLoadingView();
        MaterialCateListRequest request = new MaterialCateListRequest();
        HttpMaster.INSTANCE.request(request, CachePolicy.CACHE_NET, new ProtocolCallback<TuKuCateListRsp>() {
            @Override
            public void onSuccess(DataFrom dataFrom, TuKuCateListRsp response) {

                // Once the fragment is detached, the callback returns early so that views and the
                // adapter are not touched.
                if (!isAdded()) {
                    return;
                }

                // With CACHE_NET the cached result can arrive first. An empty cache keeps the
                // loading view up until the network answer arrives, while a network answer always
                // hides it.
                if (DataFrom.Cache == dataFrom) {
                    if (!FP.empty(response.list)) {
                        hideLoadingView();
                    }
                } else {
                    hideLoadingView();
                }

                // Runs for cache and network deliveries alike, so the tabs are rebuilt and reset
                // to tab 0 each time data arrives.
                pagerAdapter.addCateTabDatas(response.list, true);
                tabLayout.notifyDataSetChanged();
                tabLayout.setCurrentTab(0);
            }

            @Override
            public void onFail(DataFrom dataFrom, ApiError apiError) {
                if (!isAdded()) {
                    return;
                }

                hideLoadingView();
                // Code -10001 is shown as a no-network tip, and any other error code is only
                // logged.
                if (apiError.code == -10001) {
                    ToastHelper.showTip(R.string.str_null_network);
                } else {
                    KLog.error("MaterialMainFragment", "getCateTabItemData error:" + apiError.toString());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0, the code MaterialPreviewActivity.start uses, is handled. The result
        // is forwarded only when it carries ext_image_progress equal to ext_image_save and the
        // adapter has a current fragment.
        if (resultCode == Activity.RESULT_OK && null != data) {
            if (0 == requestCode) {
                String extraImageProgress = data.getStringExtra("ext_image_progress");
                if ("ext_image_save".equals(extraImageProgress)) {
                    if (null != pagerAdapter ) {
                        if(null != pagerAdapter.getCurrentFragment() ) {
                            pagerAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }
    }

    /**
     * The argument keys written here are the ones initViews reads back.
     */
    public static MaterialMainFragment newInstance(String extImageProgress, long pushId) {
        MaterialMainFragment mainTabItemFragment = new MaterialMainFragment();

        Bundle extras = new Bundle();
        extras.putString("ext_image_progress", extImageProgress);
        extras.putLong("ext_push_id", pushId);
        mainTabItemFragment.setArguments(extras);
        return mainTabItemFragment;
    }
}
