/*
 * Runs a keyword search over material items and shows the results page by page in a list with a
 * loading footer. The search button resets paging and asks for page 1, and the list's load-more
 * listener asks for `nextPage`. `loadSearchResult` sends a network-only request. Its callback
 * stores the totals, fills the adapter, toggles the empty view, and advances `nextPage` only for
 * network responses. `onActivityResult` either passes a crop result back to this activity's caller
 * or restores the list and paging state returned by another screen, and `getPreviewData` exports
 * that paging state.
 */
package com.duowan.bi.materiallibrary;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.entity.MorePreviewData;
import com.duowan.bi.entity.PhotoSubDetailRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.PhotoSubDetailRequest;
import com.duowan.bi.utils.KeyboardUtils;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.titlebar.SearchEditTitleBarLayout;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import java.util.ArrayList;

public class MaterialSearchActivity extends BaseActivity implements View.OnClickListener, SearchEditTitleBarLayout.ISearchEditChangeListener {

    private SearchEditTitleBarLayout searchTitleBar;
    private EditText searchEdit;
    private ImageView searchBtn;
    private BiBaseListView listView;
    private TextView emptyText;
    private View deleteKeywordBtn;
    private MaterialListAdapter listAdapter;
    /**
     * 表示下一页开始取的那页的页码数
     */
    private int nextPage = 1;
    /**
     * Starts at 2 so that a load-more for page 2 can be sent before any response has set the real
     * count; `onClick` resets it to 2 for each new search. For example, if page 1 reports
     * `totalPageCount` 1, the next load-more with page 2 sees 2 > 1 and shows "no more" without
     * sending a request.
     */
    private int totalPageCount = 2;
    private int totalCount = 0;
    /**
     * Drives `updateEmptyView`: true shows the list, false shows the empty text and the
     * delete-keyword button.
     */
    private boolean hasData = false;
    /**
     * Set only by the load-more listener. While true, the first-page loading dialog is not shown.
     * It is cleared when a network response arrives or when no further page is requested.
     */
    private boolean loadingMore = false;
    /**
     * Set only from the search box in `onClick`; later load-more requests reuse it, and the
     * empty-result text shows it.
     */
    private String keyword = null;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with an OK result and a non-null intent is handled; any other result
        // is ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 0) {
                // A crop result is passed unchanged to this activity's own caller, which closes
                // the search screen.
                if ("ext_image_crop".equals(data.getStringExtra("ext_image_progress"))) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    // Otherwise, the list carried back in the intent replaces the adapter data,
                    // and the last `totalCount` from a search response is kept.
                    ArrayList bestlist = (ArrayList) data.getSerializableExtra("unitdatalist");
                    listAdapter.setData(bestlist, totalCount, true);
                    // Paging resumes after the page the other screen reached; for example,
                    // "currpage" 3 gives `nextPage` 4, and a missing extra gives 0 + 1 = 1.
                    nextPage = data.getIntExtra("currpage", 0) + 1;
                    int index = data.getIntExtra("index", 0);
                    // The returned item index is halved to get the list position; for example,
                    // index 5 selects position 2.
                    listView.setSelection(index/2);
                }
            }
        }
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.material_search_activity);
        listView = (BiBaseListView) findView(R.id.blv_content);
        emptyText = (TextView) findView(R.id.empty_tv);
        searchTitleBar = (SearchEditTitleBarLayout) getTitleBarView();
        searchEdit = searchTitleBar.getSearchEdit();
        searchBtn = searchTitleBar.getSearchBtn();
        searchTitleBar.setBackViewVisibility(View.VISIBLE);
        searchTitleBar.setSearchHint("搜素素材");
        deleteKeywordBtn = searchTitleBar.getDeleteKeywordBtn();
        // The footer is both added to the list and registered as its load displayer, so
        // `showDataLoading`, `showDataNoMore` and `showDataLoadComplete` update it.
        BiListViewFooter footer = new BiListViewFooter(this);
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        initAdapter();
        return true;
    }

    public void initAdapter() {
        // The adapter receives the caller's "ext_image_progress" extra, which is the same key
        // `onActivityResult` checks for "ext_image_crop".
        listAdapter = new MaterialListAdapter(this, getIntent().getStringExtra("ext_image_progress"));
        listView.setAdapter(listAdapter);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        searchBtn.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchTitleBar.setSearchEditChangeListener(this);
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Setting `loadingMore` before the call suppresses the first-page loading text if
                // `nextPage` is still 1.
                dismissLoading();
                loadingMore = true;
                loadSearchResult(nextPage, keyword);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchTitleBar.detachTextWatcher();
    }


    private void loadSearchResult(final int page, String keyword) {
        // Page 1 starts a fresh result set, so the adapter and totals are cleared before the
        // request.
        if (page == 1) {
            resetContentState();
            listView.showDataLoadComplete();
        } else {
            // Past the last known page, no request is sent and `loadingMore` is cleared here,
            // because no response will clear it.
            if (page > totalPageCount) {
                loadingMore = false;
                listView.showDataNoMore();
                return;
            }
            listView.showDataLoading();
        }

        // Captured as final so the callback can dismiss the loading text shown for a first-page
        // request.
        final boolean firstPageFlag = (page <= 1);
		if (firstPageFlag && !loadingMore) {
			showLoadingText("加载数据中...");
		}
        PhotoSubDetailRequest request = new PhotoSubDetailRequest(page, null, keyword);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse result) {
                // A response can arrive after the activity is destroyed, so the views are not
                // touched then.
                if(!isDestroyed()) {
                    PhotoSubDetailRsp rsp = result.getResponse(PhotoSubDetailRequest.class);
                    // A negative result code or a missing body leaves the list and the empty view
                    // as they were; the network-only block below still runs.
                    if (result.resultCode >= 0 && rsp != null) {
                        if (rsp.list == null || rsp.totalCount == 0) {
                            hasData = false;
                        } else {
                            totalPageCount = rsp.totalPageCount;
                            totalCount = rsp.totalCount;
                            // The last argument tells the adapter whether this response is for
                            // page 1.
                            listAdapter.setData(rsp.list, totalCount, page <= 1);
                            hasData = true;
                        }
                        updateEmptyView();
                    }
                    // Only network responses advance paging and close loading indicators; for
                    // example, a response for page 2 sets `nextPage` to 3.
                    if (result.dataFrom == DataFrom.Net) {
                        nextPage = page + 1;
                        if (loadingMore) {
                            loadingMore = false;
                        }
                        if (result.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                            ToastUtil.showRes(R.string.net_null);
                        }
                        if (page > 1) {
                            listView.showDataLoadComplete();
                        }
                        // Only first-page requests can have shown the loading text, so only they
                        // dismiss it.
                        if(firstPageFlag) {
                            dismissLoading();
                        }
                    }
                }
            }
        }, CachePolicy.ONLY_NET, request);
    }

    // A new search starts from an empty list.
    private void resetContentState() {
        // Clearing `hasData` and `totalCount` lets a failed or empty first page leave no totals
        // from an earlier keyword.
        hasData = false;
        totalCount = 0;
        listAdapter.setData(null, 0, true);
    }

    /**
     * Shows either the list or the "not found" text with the keyword. The delete-keyword button
     * appears only with the empty text.
     */
    public void updateEmptyView() {
        if (hasData) {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            deleteKeywordBtn.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("没有搜索到 " + keyword + " 哦！");
            deleteKeywordBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getTitleBarLayoutId() {
        return R.layout.titlebar_searchedit_layout;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this, searchEdit);
    }

    /**
     * Returns a snapshot of the current keyword and paging values for another screen; the values
     * it holds do not change when this activity changes later.
     */
    public MorePreviewData getPreviewData() {
        MorePreviewData previewData = new MorePreviewData();
        previewData.keyword = keyword;
        previewData.nextPage = nextPage;
        previewData.totalPageCount = totalPageCount;
        previewData.totalCount = totalCount;
        return previewData;
    }

    @Override
    public void onClick(View view) {
        if (view == searchBtn) {
            // A new search always restarts from page 1, and the page count assumption is reset to
            // 2 as well.
            nextPage = 1;
            totalPageCount = 2;
            keyword = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                loadSearchResult(nextPage, keyword);
            } else {
                ToastUtil.show("搜索内容不能为空");
            }
            // The keyboard is hidden 500 ms later whether or not the keyword was empty.
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(MaterialSearchActivity.this, searchEdit);
                }
            },500L);
        } else if(view == searchEdit) {
            // Tapping the box shows the cursor, and shows the delete button only when the text is
            // not blank after trimming.
            searchEdit.setCursorVisible(true);
            if(!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                deleteKeywordBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void beforeEditChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onEditChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterEditChanged(Editable s) {

    }

    public int getInputType() {
        return 0;
    }
}
