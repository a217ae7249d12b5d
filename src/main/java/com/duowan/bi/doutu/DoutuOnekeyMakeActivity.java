/*
 * Runs a paged search for template pictures by a typed phrase and hands each page to
 * OnekeyMakeAdapter along with that phrase. make() checks the phrase and the storage permission
 * before calling requestPage(text, 1), and load-more asks for currentPage + 1 under the stored
 * keyword. The fields keyword, loading, currentPage and totalPageCount are shared between each
 * request and its callback. A first page replaces the keyword, so callbacks for any other phrase
 * are ignored. A tapped cell with a file opens the preview popup over the adapter's popup picture
 * list, and onDestroy releases both.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.comment.view.OneKeyMakingHeaderView;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.bean.DoutuMakeImage;
import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.DouTuHotImgRequest;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.biger.BiBaseListView;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一键配图: the typed phrase is written onto each template picture found for it, three to a row.
 * A composed picture opens in the preview popup, where it can be collected or shared.
 */
public class DoutuOnekeyMakeActivity extends BaseActivity {
    /**
     * Request code for the storage permission. onRequestPermissionsResult matches it to run make()
     * again once granted, and passes every other result to the popup.
     */
    private static final int REQUEST_STORAGE = 10088;

    private OneKeyMakingHeaderView headerView;
    private BiBaseListView listView;
    private View emptyView;
    private OnekeyMakeAdapter adapter;
    private DoutuImgPopupWindow popupWindow;

    /**
     * The phrase of the list on show; responses for any other phrase are dropped.
     */
    private String keyword;
    /**
     * currentPage is the last page that loaded well, and totalPageCount is the count from the last
     * good reply.
     */
    private int currentPage = 1;
    private int totalPageCount = 1;
    /**
     * Blocks only a repeat request for the same phrase, so make() with a new phrase may start
     * while an older one is still out.
     */
    private boolean loading;

    public static void start(Context context) {
        context.startActivity(new Intent(context, DoutuOnekeyMakeActivity.class));
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.doutu_onekey_make_activity);
        setTitleText("一键配图");
        headerView = (OneKeyMakingHeaderView) findViewById(R.id.onekey_header);
        listView = (BiBaseListView) findViewById(R.id.onekey_make_lv);
        emptyView = findViewById(R.id.onekey_empty_tv);
        adapter = new OnekeyMakeAdapter(this);
        BiListViewFooter footer = new BiListViewFooter(this);
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        listView.setAdapter(adapter);
        return true;
    }

    @Override
    public void bindListeners() {
        headerView.setOnMakeBtnClickListener(new OneKeyMakingHeaderView.OnMakeBtnClickListener() {
            @Override
            public void onMakeBtnClick(View view, EditText etInput) {
                make();
            }
        });
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // keyword stays null until the first make(), so before any search this call
                // returns at once in requestPage.
                requestPage(keyword, currentPage + 1);
            }
        });
        adapter.setItemClickListener(new Method.Func3<DoutuMakeImage, File, Integer, Void>() {
            @Override
            public Void invoke(DoutuMakeImage item, File file, Integer position) {
                // A null file is reported as a failed save; only a cell with a file goes on to the
                // preview.
                if (file == null) {
                    ToastUtil.showToast("图片保存失败");
                } else {
                    showPreview(item);
                }
                return null;
            }
        });
    }

    /**
     * Composing writes files, so nothing starts before storage may be written.
     */
    private void make() {
        String text = headerView.getKeyword().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast("请输入要配的文字");
            return;
        }
        // Goes ahead only when this returns true; otherwise a granted result reaches
        // onRequestPermissionsResult, which calls make() again.
        if (PermissionUtils.requestStoragePermission(this, REQUEST_STORAGE)) {
            StatisticsUtil2.onEvent("OnekeyMakeBtnClick");
            ViewUtil.hideSoftInput(this, listView);
            requestPage(text, 1);
        }
    }

    private void requestPage(final String text, final int page) {
        // Example: while phrase A is loading, another load-more for A is ignored, but make() with
        // B still goes through.
        if (TextUtils.isEmpty(text) || (loading && TextUtils.equals(text, keyword))) {
            return;
        }
        // Page 1 switches keyword before the request, so a late reply for the old phrase fails the
        // check in the callback.
        if (page == 1) {
            keyword = text;
            headerView.startAnimation();
            emptyView.setVisibility(View.GONE);
            listView.showDataLoadComplete();
        } else if (page > totalPageCount) {
            listView.showDataNoMore();
            return;
        } else {
            listView.showDataLoading();
        }
        loading = true;
        DouTuHotImgRequest.request(text, page, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // A stale reply also leaves loading untouched; the reply for the current phrase
                // clears it.
                if (isDestroyed() || !TextUtils.equals(text, keyword)) {
                    return;
                }
                loading = false;
                headerView.resetButton();
                DouTuHotImgListRsp rsp = response.getResponse(DouTuHotImgRequest.class);
                if (response.resultCode >= 0 && rsp != null && rsp.list != null) {
                    List<DoutuMakeImage> items = new ArrayList<>();
                    for (DouTuHotImg img : rsp.list) {
                        items.add(new DoutuMakeImage(img));
                    }
                    // Only a first page releases the images of the cells on show before the new
                    // items go in; later pages add to them.
                    if (page == 1) {
                        adapter.releaseImages(listView);
                    }
                    adapter.setKeyword(text);
                    adapter.addAll(items, page == 1);
                    // Moves only on success, so the next load-more asks for a failed page again.
                    currentPage = page;
                    totalPageCount = rsp.totalPageCount;
                    listView.showDataLoadComplete();
                } else if (response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showToast(R.string.net_null);
                    listView.showDataLoadComplete();
                } else {
                    listView.showDataLoadComplete();
                }
                // Runs for every outcome, so the empty view shows whenever the adapter ends with
                // no cells.
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showPreview(DoutuMakeImage item) {
        List<DouTuHotImg> images = adapter.getPopupImages();
        // popupDoutuImg stays null until the cell's file exists; if the picture is not found
        // (index -1), nothing is shown.
        int index = images.indexOf(item.popupDoutuImg);
        if (index < 0) {
            return;
        }
        if (popupWindow == null) {
            // One popup is built lazily, reused for every later tap, and released in onDestroy.
            popupWindow = new DoutuImgPopupWindow(this, 2);
        }
        popupWindow.setFocusable(false);
        popupWindow.setKeyword(keyword);
        popupWindow.setImagesAt(images, index);
        popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first and leaves the page only when no popup is showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismissWithAnimation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 is PERMISSION_GRANTED. Other request codes, and a denial of this one, go to the popup
        // if it has been built.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == 0) {
            make();
        } else if (popupWindow != null) {
            popupWindow.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any reply that arrives after this point is stopped by the isDestroyed() check.
        adapter.releaseImages(listView);
        if (popupWindow != null) {
            popupWindow.release();
        }
    }
}
