/*
 * Runs the main feed of hot emoticon images: a pull-to-refresh list under a header of
 * recommendations, plus a full-screen popup viewer built on the same adapter items. Pages are
 * requested from four places: scrolling near the end, the footer's retry, pull-to-refresh and the
 * popup's own load-more. Each request goes through requestList, which refuses to start while
 * loading is set. Pull-to-refresh bumps requestGeneration so that replies to older requests are
 * dropped. The EventBus subscription spans createView to onDestroyView.
 */
package com.duowan.bi.doutu;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bi.BaseFragment;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.view.DouTuHotImgListHeaderLayout;
import com.duowan.bi.doutu.view.DouTuImgLayout;
import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.ebevent.EmoticonDetailEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.HotBiaoQingRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.ptr.BiPtrFrameLayout;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.PrefUtil;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DouTuMainFragment extends BaseFragment implements DouTuImgLayout.OnViewDataClickListener, BiMainActivity.TabClickListener {
    private HotImgAdapter adapter;
    private BiBaseListView listView;
    private BiPtrFrameLayout ptrLayout;
    private DouTuHotImgListHeaderLayout headerLayout;
    private BiListViewFooter footer;
    private DoutuImgPopupWindow popupWindow;
    private ViewGroup searchLayout;

    /**
     * Next page to request, starting at 1. It moves past the page of every parsed response.
     */
    private int currentPage = 1;
    /**
     * Bumped on each pull-to-refresh. Every request captures the value it started with, and its
     * callback does nothing once the two differ.
     */
    private int requestGeneration;
    /**
     * Total pages from the latest parsed reply; while it is still 0, before any reply, only page 1
     * can be requested.
     */
    private int totalPageCount;
    private int totalCount;
    /**
     * Set when a request starts and cleared in the callback only by a reply from the network, so a
     * cached first page keeps further loads blocked until the network reply comes. Pull-to-refresh
     * also clears it.
     */
    private boolean loading = false;

    /**
     * Recommendation playback in the header follows the fragment's visibility.
     */
    @Override
    protected void onVisible() {
        headerLayout.resumeRecommend();
    }

    @Override
    protected void onInvisible() {
        headerLayout.pauseRecommend();
    }

    @Override
    protected void initData() {
        headerLayout.setActivity(getActivity());
        headerLayout.loadData();
        // The first page may be shown from cache and then replaced by the network reply.
        requestList(1, getCachePolicy(1, false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 10086 are handled; the first selected resource's path
        // opens the local editor, and a null or empty result does nothing.
        if (requestCode == 10086) {
            ArrayList<LocalResource> resultList = ResourceSelectorAPI.parseResult(resultCode, data);
            if (resultList != null && resultList.size() > 0) {
                String imgPath = resultList.get(0).path;
                DoutuLocalEditActivity.start(getActivity(), imgPath);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed while the image popup is up, dismissing it with animation; otherwise it
        // returns false so the host handles it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismissWithAnimation();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the header's hot package titles once, for positions 0 up to the preference value
        // (4 by default), to both statistics and the event report call. Empty titles are skipped.
        int displayItemMax = PrefUtil.getInt(R.string.pref_key_hot_emo_pkg_display_item, 4);
        if (headerLayout != null) {
            for (int i = 0; i < displayItemMax; i++) {
                String pkgName = headerLayout.getHotEmoPkgTitle(i);
                if (!TextUtils.isEmpty(pkgName)) {
                    StatisticsUtil2.onEvent(getContext(), "ZBHotEmojiPkgListDisplayItem", pkgName);

                    ReportEventCall.reportEventWithContent("ZBHotEmojiPkgListDisplayItem", pkgName);
                }
            }

            headerLayout.pauseRecommend();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in createView.
        EventBus.getDefault().unregister(this);
        if (popupWindow != null) {
            popupWindow.release();
        }
    }

    @Subscribe
    public void onEventMainThread(CloseActivityEvent closeEvent) {
        if (closeEvent != null && popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (popupWindow != null) {
            popupWindow.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewDataClick(DouTuImgLayout view, DouTuHotImg data, int position) {
        if (data != null) {
            // The popup and its three listeners are created on the first image tap and reused
            // afterwards.
            if (popupWindow == null) {
                popupWindow = new DoutuImgPopupWindow(getActivity(), 1);
                popupWindow.setDismissListener(new DoutuImgPopupWindow.OnImgPopupWindowDismissListener() {
                    @Override
                    public void onDismiss(int curImgIndex) {
                        // three images per list row
                        int displayRows = 3;
                        // Maps the image index to a list position. Image 7 is in adapter row 2,
                        // and because the header view holds list position 0, that row sits at list
                        // position 3, which ceil(8 / 3) = 3 gives directly. The list scrolls only
                        // when that row is outside the visible positions.
                        int curRow = (int) Math.ceil((curImgIndex+1) / (double) displayRows);
                        if (listView.getFirstVisiblePosition() > curRow ||
                                curRow > (listView.getFirstVisiblePosition() + listView.getChildCount() - 1))
                        listView.smoothScrollToPositionFromTop(curRow, 0);
                    }
                });
                popupWindow.setShareFileListener(new DoutuImgPopupWindow.IFinalShareFileListener() {
                    @Override
                    public void finalShareFile(File shareFile)
                    {
                    }
                });
                popupWindow.setLoadMoreListener(new DoutuImgPopupWindow.OnReadyToLoadMoreDataListener() {
                    @Override
                    public void loadMoreData() {
                        // The popup asks for the next page the same way the list does; new items
                        // reach it through setImages in the response handler.
                        requestList(currentPage, getCachePolicy(currentPage, false));
                    }
                });
            }
            popupWindow.setReportButtonVisible(true);
            popupWindow.setFocusable(false);
            // The popup gets the full adapter list and opens at the tapped position.
            popupWindow.setImagesAt(adapter.getItems(), position);
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void tabOnClick(View view) {
        // Only a list with content reacts to the tab tap: it jumps to the top and starts a
        // refresh, which runs onRefreshBegin.
        if (adapter != null && adapter.getCount() > 0) {
            listView.setSelection(0);
            ptrLayout.autoRefresh();
        }
    }

    @Override
    protected void initViews() {
        searchLayout.setOnClickListener((v) -> {
            EmoticonSearchActivity.launch(getActivity(), null);
            StatisticsUtil2.onEvent(getActivity(), "emojiMainSearchEntranceClick");
        });
        adapter.setOnViewDataClickListener(this);
        footer.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying while page 1 is still pending also reloads the header, and passing true
                // makes the retry skip the cache.
                if (currentPage == 1) {
                    headerLayout.loadData();
                }
                requestList(currentPage, getCachePolicy(currentPage, true));
            }
        });
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                requestList(currentPage, getCachePolicy(currentPage, false));
            }
        });

        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is refused while the header has content of its own or its
                // material set is shown. Otherwise it is allowed only when the list is at its top,
                // as PtrDefaultHandler judges.
                return !headerLayout.hasHeaderContent() && !headerLayout.isMaterialSetShown() && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                headerLayout.loadData();
                // Reset before requesting, so the response replaces the list instead of appending
                // to it. A load already in flight is superseded and its reply ignored.
                currentPage = 1;
                requestGeneration++;
                loading = false;
                requestList(currentPage, getCachePolicy(currentPage, true));
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        EventBus.getDefault().register(this);
        View contentView = inflater.inflate(R.layout.doutu_main_fragment_layout, null);
        listView = (BiBaseListView) contentView.findViewById(R.id.doutu_img_cell_list);
        ptrLayout = (BiPtrFrameLayout) contentView.findViewById(R.id.ptr_layout);
        searchLayout = (ViewGroup) contentView.findViewById(R.id.search_layout);
        TextView searchHintTv = (TextView) contentView.findViewById(R.id.keyword_et);
        searchHintTv.setText("搜索表情包/表情");

        headerLayout = new DouTuHotImgListHeaderLayout(getActivity());
        footer = new BiListViewFooter(getActivity());
        listView.addHeaderView(headerLayout);
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);

        adapter = new HotImgAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setLoadMoreOffset(5);

        return contentView;
    }

    @Subscribe
    public void onEventMainThread(EmoticonDetailEvent event) {
        if (event.type == 0) {
            ImageViewerLauncher.launch(getActivity(), event.bean, event.bean.emoticonId, true);
        }
    }

    /**
     * Only the first page outside pull-to-refresh may use the cache. Page 1 from initData gets
     * CACHE_NET, while page 1 from a pull or retry, and every later page, gets ONLY_NET.
     */
    private CachePolicy getCachePolicy(int page, boolean pullToRefresh) {
        if (page <= 1 && !pullToRefresh)
            return CachePolicy.CACHE_NET;
        else
            return CachePolicy.ONLY_NET;
    }
    private void requestList(final int page, CachePolicy cachePolicy) {
        if (loading)
            return;

        // Page 1 is always allowed; a later page only if it is within the last known
        // totalPageCount, so after page 3 of 3 a request for page 4 is skipped.
        if (page == 1 || page <= totalPageCount) {
            loading = true;
            listView.showDataLoading();
            final int generation = requestGeneration;
            sendRequest(new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    // A reply to a request made before the latest pull-to-refresh is dropped
                    // whole, without touching loading or the list.
                    if (generation != requestGeneration) {
                        return;
                    }
                    ptrLayout.refreshComplete();
                    // A cached first page is followed by the network's: the load ends with that one.
                    if (DataFrom.Net == response.dataFrom) {
                        loading = false;
                    }
                    // A network-sourced failure of page 1 shows a toast and the footer error, then
                    // returns early, which skips the popup's loading reset below.
                    if (response.resultCode == ResponseCode2.NETWORK_ERROR && page == 1 && DataFrom.Net == response.dataFrom) {
                        ToastUtil.showToast(R.string.net_null);
                        listView.showDataError("网络不给力~");
                        return;
                    } else {
                        // A non-negative resultCode counts as success. Page 1 replaces the adapter
                        // contents and later pages append to them; an empty list leaves them
                        // unchanged. For page 3 with totalPageCount 3, currentPage becomes 4 and
                        // the footer shows no more.
                        if (response.resultCode >= 0) {
                            DouTuHotImgListRsp rsp = response.getResponse(HotBiaoQingRequest.class);
                            if (rsp != null) {
                                totalPageCount = rsp.totalPageCount;
                                totalCount = rsp.totalCount;

                                List<DouTuHotImg> datas = rsp.list;
                                if (datas != null && datas.size() > 0) {
                                    adapter.addAll(datas, page == 1 ? true : false);
                                }

                                currentPage = page + 1;
                                if (currentPage > totalPageCount) {
                                    listView.showDataNoMore();
                                } else {
                                    listView.showDataLoadComplete();
                                }
                                // An open popup is refreshed with the grown list so items from its
                                // load-more become viewable.
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.setImages(adapter.getItems(), true);
                                }
                            } else {
                                listView.showDataError("加载失败，点击重试");
                            }
                        } else if (DataFrom.Net == response.dataFrom) {
                            listView.showDataError("加载失败，点击重试");
                        }
                    }
                    // The popup's loading flag is cleared here only on network replies, matching
                    // how loading is cleared above.
                    if (response.dataFrom == DataFrom.Net && popupWindow != null) {
                        popupWindow.resetLoadingFlag();
                    }
                }
            }, cachePolicy, new HotBiaoQingRequest(page));
        }
    }
}
