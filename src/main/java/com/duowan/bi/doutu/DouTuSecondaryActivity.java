/*
 * Shows a paged image list for the two tags passed in the launch intent, under a header row of
 * sub-tag chips that a separate detail request fills in. initData reads the tags and starts both
 * requests. loadHotImgPage is the one path for pages: the list's load-more, the popup's load-more,
 * the error view and every chip all call it. Those callers share currentPage, totalPageCount and
 * listTag. A chip click swaps listTag and reloads page 1, and an answer sent for an older listTag
 * is dropped. Tapping an image opens a popup over the adapter's items, and a completed share calls
 * share.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.view.DouTuImgLayout;
import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.entity.DouTuHotImgSetMaterial;
import com.duowan.bi.entity.DouTuMaterialDetailRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.DouTuListDetailRequest;
import com.duowan.bi.proto.DouTuMaterialDetailRequest;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.tool.AutoNextLineLinearLayout;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.Method;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DouTuSecondaryActivity extends BaseActivity implements View.OnClickListener, DouTuImgLayout.OnViewDataClickListener {
    private AutoNextLineLinearLayout tagLayout;
    private View divider;
    private BiBaseListView listView;
    private DoutuImgPopupWindow imgPopupWindow;
    private HotImgAdapter adapter;
    private int totalCount;

    private BiContentErrorRefreshView errorRefreshView;
    /**
     * currentPage is the last page that came back with data from the network. totalPageCount
     * starts at 2, so page 2 can be asked for before any answer sets the real count; a request for
     * page 3 at that point stops at the no-more footer.
     */
    private int currentPage = 1;
    private int totalPageCount = 2;

    /**
     * loadHotImgPage does nothing while any of these three is empty. listTag is either "all" or
     * the tag of the chip last clicked.
     */
    private String firstTag = null;
    private String secondaryTag = null;
    private String listTag = null;

    /**
     * Only the first entry of the detail answer is used. Its material list becomes the chips, and
     * the divider is shown only when that list has items. Its name becomes the title.
     */
    private void loadMaterialDetail() {
        DouTuMaterialDetailRequest request  = new DouTuMaterialDetailRequest(firstTag, secondaryTag);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                DouTuMaterialDetailRsp detailRsp = response.getResponse(DouTuMaterialDetailRequest.class);
                // A negative resultCode skips every header update, so the divider keeps whatever
                // visibility it had before.
                if (response.resultCode >= 0) {
                    if (detailRsp != null && detailRsp.size() > 0 && detailRsp.get(0) != null) {
                        if (detailRsp.get(0).material != null && detailRsp.get(0).material.size() > 0) {
                            divider.setVisibility(View.VISIBLE);
                            addTagViews(detailRsp.get(0).material);
                        } else {
                            divider.setVisibility(View.GONE);
                        }
                        setTitleText(detailRsp.get(0).name);

                    } else {
                        divider.setVisibility(View.GONE);
                    }
                }
                // The network-unavailable toast is checked only on an answer whose dataFrom is
                // Net.
                if (response.dataFrom == DataFrom.Net) {
                    if (response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                        divider.setVisibility(View.GONE);
                        ToastUtil.showToast(R.string.net_null);
                    }
                }
            }
        }, CachePolicy.CACHE_NET, request);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        errorRefreshView.setOnClickListener(this);
        adapter.setOnViewDataClickListener(this);
        // Asks for the page after currentPage. currentPage advances only when a network answer
        // brings data, so a trigger that repeats before that asks for the same page again.
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadHotImgPage(currentPage + 1);
            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.doutu_secondary_activity);
        View headerView = View.inflate(this, R.layout.doutu_secondary_activity_header_layout, null);
        // Paired with the unregister in onDestroy. Without it, neither CloseActivityEvent nor
        // ShareResultEvent reaches this screen.
        EventBus.getDefault().register(this);
        tagLayout = (AutoNextLineLinearLayout) headerView.findViewById(R.id.image_type_ll);
        divider = headerView.findViewById(R.id.divider_v);

        listView = (BiBaseListView) findViewById(R.id.content_lv);
        errorRefreshView = (BiContentErrorRefreshView) findViewById(R.id.doutu_content_error_refresh);
        adapter = new HotImgAdapter(this);

        BiListViewFooter footer = new BiListViewFooter(this);
        listView.addFooterView(footer);
        // The header holds the chip row and the divider, so it takes list position 0. The row
        // arithmetic in the popup's dismiss listener depends on that.
        listView.addHeaderView(headerView);
        listView.setDataLoadDisplayer(footer);
        listView.setAdapter(adapter);
        listView.setLoadMoreOffset(5);
        return true;
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        firstTag = intent.getStringExtra("ext_first_tag");
        secondaryTag = intent.getStringExtra("ext_secondary_tag");
        // Starts on "all", matching the first chip that addTagViews builds.
        listTag = "all";

        loadMaterialDetail();
        loadHotImgPage(1);
    }

    /**
     * Only a completed QQ share calls share(7). Cancel and error only show a toast.
     */
    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showWarning("qq分享取消了");
        }

        @Override
        public void onComplete(Object o) {
            ToastUtil.showSuccess("qq分享完成");
            share(7);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showError("qq分享错误");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result for this request code is handed to the Tencent SDK, a cancel included.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    public void onBackPressed() {
        // While the image popup is open, Back closes the popup and leaves the activity open.
        if (imgPopupWindow != null && imgPopupWindow.isShowing()) {
            imgPopupWindow.dismissWithAnimation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Retrying from the error view reloads both the header and page 1.
        if (v.getId() == R.id.doutu_content_error_refresh) {
            loadMaterialDetail();
            loadHotImgPage(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (imgPopupWindow != null) {
            imgPopupWindow.release();
        }
    }

    /**
     * DouTuShareActivity posts this from its right title button, so this screen closes along with
     * it.
     */
    @Subscribe
    public void onEventMainThread(CloseActivityEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Permission results go to the activity, so they are passed on here to the popup, which asked
     * for them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imgPopupWindow != null) {
            imgPopupWindow.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewDataClick(DouTuImgLayout view, DouTuHotImg item, int position) {
        if (item == null) {
            return;
        }
        // The popup is built once, on the first tap, and reused after that. Its listeners are
        // attached only then.
        if (imgPopupWindow == null) {
            imgPopupWindow = new DoutuImgPopupWindow(this, 2);
            imgPopupWindow.setDismissListener(new DoutuImgPopupWindow.OnImgPopupWindowDismissListener() {
                @Override
                public void onDismiss(int position) {
                    // three images per row; scroll the row of the last viewed image into sight
                    int row = (int) Math.ceil(((position + 1) / 3.0));
                    // Example: position 4 gives row ceil(5/3) = 2, which is list position 2 once
                    // the header at 0 is counted. The list scrolls only if that row lies before
                    // the first visible child or after the last one.
                    if (listView.getFirstVisiblePosition() > row || row > listView.getFirstVisiblePosition() + listView.getChildCount() - 1) {
                        listView.smoothScrollToPositionFromTop(row, 0);
                    }
                }
            });
            imgPopupWindow.setShareFileListener(new DoutuImgPopupWindow.IFinalShareFileListener() {
                @Override
                public void finalShareFile(File file) {
                }
            });
            imgPopupWindow.setLoadMoreListener(new DoutuImgPopupWindow.OnReadyToLoadMoreDataListener() {
                @Override
                public void loadMoreData() {
                    // Uses the same paging path as the list's load-more, so the popup and the list
                    // stay on one page count.
                    loadHotImgPage(currentPage + 1);
                }
            });
        }
        imgPopupWindow.setFocusable(false);
        // The popup gets the adapter's whole list and the tapped index, so it can page through
        // every loaded image.
        imgPopupWindow.setImagesAt(adapter.getItems(), position);
        imgPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Subscribe
    public void onEventMainThread(ShareResultEvent event) {
        // Code 0 is the only share result that counts as completed.
        if (event != null && event.code == 0) {
            share(7);
        }
    }

    private void setListVisible(boolean visible) {
        errorRefreshView.setVisibility(visible ? View.GONE : View.VISIBLE);
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadHotImgPage(final int page) {
        if (TextUtils.isEmpty(firstTag) || TextUtils.isEmpty(secondaryTag) || TextUtils.isEmpty(listTag)) {
            return;
        }

        // Page 1 resets the footer. A page beyond totalPageCount shows no-more and sends nothing.
        // Any other page shows the footer as loading.
        if (page == 1) {
            listView.showDataLoadComplete();
        } else if (page > totalPageCount) {
            listView.showDataNoMore();
            return;
        } else {
            listView.showDataLoading();
        }
        if (page <= 1) {
            showLoading();
        }
        // Page 1 is sent with CACHE_NET and later pages with ONLY_NET. The dataFrom check below
        // ties the loading dialog, the paging state and the toasts to the network answer.
        CachePolicy cachePolicy = page <= 1 ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;

        // Captured at send time, so the callback can tell whether a chip click changed listTag
        // while the request was out.
        final String requestTag = listTag;
        DouTuListDetailRequest request = new DouTuListDetailRequest(firstTag, secondaryTag, listTag, page);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // The answer can arrive after the screen is destroyed or after the tag changed.
                if (isDestroyed() || !requestTag.equals(listTag)) {
                    return;
                }
                DouTuHotImgListRsp rsp = response.getResponse(DouTuListDetailRequest.class);

                int responseCode = response.resultCode;
                boolean hasData = false;
                if (responseCode >= 0) {
                    if (rsp != null && rsp.list != null && rsp.list.size() > 0) {
                        hasData = true;
                        setListVisible(true);
                        // The second argument is true only for page 1.
                        adapter.addAll(rsp.list, page == 1);
                        totalPageCount = rsp.totalPageCount;
                        totalCount = rsp.totalCount;

                        // A popup that is open receives the grown list, so it can move on into the
                        // newly loaded images.
                        if (imgPopupWindow != null && imgPopupWindow.isShowing()) {
                            imgPopupWindow.setImages(adapter.getItems(), true);
                        }
                    } else {
                        hasData = false;
                        // An empty first page clears the list and sets paging to 1 of 1. A later
                        // load-more for page 2 then finds 2 > 1 and stops.
                        if (page == 1) {
                            adapter.clear();
                            currentPage = 1;
                            totalPageCount = 1;
                        }
                    }
                }
                if (DataFrom.Net == response.dataFrom) {
                    dismissLoading();
                    // The error view takes the place of the list only when nothing is loaded; with
                    // items on screen, only a toast appears.
                    if (adapter.getCount() == 0 && response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                        setListVisible(false);
                        ToastUtil.showToast(R.string.net_null);
                    } else {
                        if (hasData) {
                            // This is the only place currentPage advances, and only for a network
                            // answer that has data.
                            currentPage = page;
                            listView.showDataLoadComplete();
                        } else if (response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                            ToastUtil.showToast(R.string.net_null);
                        } else if (responseCode >= 0) {
                            listView.showDataNoMore();
                        } else {
                            // Other failures reset the footer, so a later scroll can try the same
                            // page again.
                            listView.showDataLoadComplete();
                        }
                    }
                    // Cleared after every network answer, whether it carried data or not, so the
                    // popup can ask for more again.
                    if (imgPopupWindow != null) {
                        imgPopupWindow.resetLoadingFlag();
                    }
                }
            }
        }, cachePolicy, request);
    }

    /**
     * Reports the operation for the image the popup is showing, if there is one, then requests the
     * level task. The callback checks isDestroyed because it can arrive after the screen has
     * closed.
     */
    private void share(final int eventType) {
        if (imgPopupWindow != null && imgPopupWindow.getCurrentImg() != null) {
            StickerOperateRequest.sendOperate(1, imgPopupWindow.getCurrentImg().listid, 1);
        }
        LevelTaskProto.requestLevelTask(eventType, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult result) {
                if (isDestroyed()) {
                    return null;
                }
                if (result != null) {
                    if (result.success) {
                        LevelTaskProto.showLevelUp(DouTuSecondaryActivity.this);
                    } else {
                        ToastUtil.showSuccess(result.message);
                    }
                }
                return null;
            }
        });
    }

    /**
     * These extra keys must match the ones initData reads.
     */
    public static void launch(Context context, String firstTag, String secondaryTag) {
        Intent intent = new Intent(context, DouTuSecondaryActivity.class);
        intent.putExtra("ext_first_tag", firstTag);
        intent.putExtra("ext_secondary_tag", secondaryTag);
        context.startActivity(intent);
    }

    /**
     * Rebuilds the chip row only when the list has items; an empty or null list leaves the old
     * chips in place. The first chip resets listTag to "all", and each material adds a chip that
     * sets listTag to its tag.
     */
    private void addTagViews(List<DouTuHotImgSetMaterial> entityList) {
        if (entityList != null && entityList.size() > 0) {
            tagLayout.removeAllViews();

            TextView textView = new TextView(this);
            textView.setText("全部");
            textView.setTextSize(13);
            textView.setTextColor(0xff262626);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DensityUtil.dip2px(DouTuSecondaryActivity.this, 12.0), DensityUtil.dip2px(DouTuSecondaryActivity.this, 3.0),
                    DensityUtil.dip2px(DouTuSecondaryActivity.this, 12.0), DensityUtil.dip2px(DouTuSecondaryActivity.this, 3.0));
            textView.setBackgroundResource(R.drawable.bi_btn_yellow_bg_selector);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listTag is set before loadHotImgPage, so both the request and the check on
                    // its late answer use the new tag. After that, every chip turns grey and the
                    // clicked one turns yellow.
                    listTag = "all";
                    loadHotImgPage(1);
                    for (int i = 0; i < tagLayout.getChildCount(); i++) {
                        TextView tv = (TextView) tagLayout.getChildAt(i);
                        tv.setTextColor(0xff999999);
                        tv.setBackgroundResource(R.drawable.bi_btn_f0f0f0_bg_selector);
                    }
                    ((TextView)v).setTextColor(0xff262626);
                    v.setBackgroundResource(R.drawable.bi_btn_yellow_bg_selector);
                }
            });
            tagLayout.addView(textView);

            if (entityList != null) {
                for (int index = 0; index < entityList.size(); index++) {
                    TextView tv = new TextView(this);
                    // tag_name is the text on the chip, and tag is the value sent in the request.
                    final String tagName = entityList.get(index).tag_name;
                    final String thisTag = entityList.get(index).tag;
                    tv.setText(tagName);
                    tv.setTextSize(13);
                    tv.setTextColor(0xff999999);
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundResource(R.drawable.bi_btn_f0f0f0_bg_selector);
                    tv.setPadding(DensityUtil.dip2px(DouTuSecondaryActivity.this, 12.0), DensityUtil.dip2px(DouTuSecondaryActivity.this, 3.0),
                            DensityUtil.dip2px(DouTuSecondaryActivity.this, 12.0), DensityUtil.dip2px(DouTuSecondaryActivity.this, 3.0));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listTag = thisTag;
                            loadHotImgPage(1);
                            for (int i = 0; i < tagLayout.getChildCount(); i++) {
                                TextView tv = (TextView) tagLayout.getChildAt(i);
                                tv.setTextColor(0xff999999);
                                tv.setBackgroundResource(R.drawable.bi_btn_f0f0f0_bg_selector);
                            }
                            ((TextView) v).setTextColor(0xff262626);
                            v.setBackgroundResource(R.drawable.bi_btn_yellow_bg_selector);
                        }
                    });

                    tagLayout.addView(tv);
                }
            }

        }
    }

    @Override
    public int getPageId() {
        return 1;
    }
}
