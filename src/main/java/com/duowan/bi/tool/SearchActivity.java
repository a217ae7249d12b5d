/*
 * Material search screen: the user enters a keyword in the title bar's search field or taps a
 * recent or hot keyword, and doSearch requests results page by page into a list with a load-more
 * footer. While no search result is shown, the screen lists recent keywords read from local
 * history under the "material_" prefix and hot keywords fetched with a cache-then-network policy.
 * After each answer doSearch records the keyword in history, and on a successful answer it hides
 * those keyword areas; emptying the search field brings them back through afterEditChanged. Paging
 * state lives in lastKeyword, currentPage and totalPages, which the load-more listener reads to
 * request the next page. The launching intent decides whether the screen searches at once or waits
 * for input.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.entity.HotSearchRsp;
import com.duowan.bi.entity.SearchRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.HotSearchWordRequest;
import com.duowan.bi.proto.SearchRequest;
import com.duowan.bi.proto.request.ReportFirstClickProto;
import com.duowan.bi.statistics.MaterialStatReporter;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.SearchHistoryUtil;
import com.duowan.bi.tool.AutoNextLineLinearLayout;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.titlebar.SearchEditTitleBarLayout;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SearchEditTitleBarLayout.ISearchEditChangeListener {
    private RelativeLayout rootLayout;
    private SearchEditTitleBarLayout titleBar;
    private View deleteBtn;
    private BiBaseListView contentList;
    private SearchResultAdapter adapter;
    private RelativeLayout emptyLayout;
    private TextView emptyView;
    private EditText searchEdit;
    private ImageView searchBtn;
    private ScrollView keywordScrollView;
    private TextView hotMaterialView;// 热门素材榜入口

    private RelativeLayout recentLayout;
    private TextView recentTextView;
    private ImageView deleteKeywordsView;
    private TextView hotTextView;

    /**
     * currentPage is the last page answered by the network without an error code. totalPages starts at 2 and is replaced
     * by the server count after the first non-empty result.
     */
    private int currentPage = 1;
    /**
     * Seeded at 2 so that page 2 passes the bound check in doSearch before any server count has
     * arrived.
     */
    private int totalPages = 2;
    /**
     * Keyword of the latest doSearch call that passed the empty check. Load-more keeps paging with
     * it and does nothing while it is null or empty.
     */
    private String lastKeyword = null;

    private AutoNextLineLinearLayout recentKeywordsLayout = null;
    private AutoNextLineLinearLayout hotKeywordsLayout = null;


    /**
     * showRecentSearches replaces this list object with the one read from stored history rather
     * than refilling it.
     */
    private ArrayList<String> recentKeywords = new ArrayList<>();
    private ArrayList<String> hotKeywords = new ArrayList<>();

    /**
     * Read from the launch intent. When true, initData handles the passed word, and initViews does
     * not show the keyword lists.
     */
    private boolean fromHotSearch;// 从热门搜索进入标识


    /**
     * 传入的搜索词
     */
    private String scrollWord;


    /**
     * Message 1 scrolls the keyword panel to its bottom. It is sent with a delay after hot words
     * are built or after the empty field is tapped, and pending copies are removed in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;

            if (what == 1) {
                keywordScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    };

    @Override
    public boolean initViews() {
        setContentView(R.layout.search_activity);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_layout);

        titleBar = (SearchEditTitleBarLayout) getTitleBarView();

        titleBar.setRightTextViewVisibility(View.VISIBLE);
        titleBar.rightTextView().setText("搜索");
        titleBar.rightTextView().setOnClickListener(this);

        searchEdit = titleBar.getSearchEdit();
        deleteBtn = titleBar.getDeleteKeywordBtn();

        titleBar.setBackViewVisibility(View.VISIBLE);

        emptyView = (TextView) findViewById(R.id.empty_tv);
        searchBtn = titleBar.getSearchBtn();
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_rl);
        contentList = (BiBaseListView) findViewById(R.id.blv_content);
        contentList.setDividerHeight(0);
        adapter = new SearchResultAdapter(this, 2);

        BiListViewFooter footer = new BiListViewFooter(this);
        contentList.addFooterView(footer);
        contentList.setDataLoadDisplayer(footer);

        contentList.setAdapter(adapter);
        //最近搜索
        keywordScrollView = (ScrollView) findViewById(R.id.keyword_record_sclv);
        hotMaterialView = (TextView) findViewById(R.id.tv_to_hot_material);
        recentLayout = (RelativeLayout) findViewById(R.id.rl_recent_text_layout);
        recentTextView = (TextView) findViewById(R.id.tv_recent_text);
        deleteKeywordsView = (ImageView) findViewById(R.id.iv_delete_recent_keywords);
        hotTextView = (TextView) findViewById(R.id.tv_hot_text);
        recentKeywordsLayout = (AutoNextLineLinearLayout) findViewById(R.id.ll_recent_keywords_layout);
        hotKeywordsLayout = (AutoNextLineLinearLayout) findViewById(R.id.ll_hot_keywords_layout);

        Intent intent = getIntent();

        scrollWord = intent.getStringExtra("ext_hot_search_scroll_word");

        fromHotSearch = intent.getBooleanExtra("ext_do_hot_search", false);

        // Without the hot-search flag, recent and hot keywords are shown at once. With the flag,
        // initData decides, because the passed word may start a search instead.
        if (!fromHotSearch) {
            showRecentSearches();
            loadHotKeywords();
        }

        return true;
    }

    @Override
    public void bindListeners() {
        rootLayout.setOnTouchListener(this);

        searchBtn.setOnClickListener(this);
        hotMaterialView.setOnClickListener(this);
        deleteKeywordsView.setOnClickListener(this);
        searchEdit.setOnClickListener(this);

        titleBar.setSearchEditChangeListener(this);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-up triggers, so one press of Enter or Search runs one search. Returning
                // false lets the field handle the key as well.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    doSearch(searchEdit.getText().toString().trim(), 1);
                    MobclickAgent.onEvent(SearchActivity.this, "materialsearchbtnclick");
                }
                return false;
            }
        });

        contentList.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // No paging happens before a keyword has been searched.
                if (TextUtils.isEmpty(lastKeyword)) {
                    return;
                }
                // Asks for the page after the last one the network answered without an error. Once
                // that page exceeds totalPages, doSearch shows the no-more footer instead; for
                // example, with currentPage 3 and totalPages 3, page 4 sends no request.
                doSearch(lastKeyword, currentPage + 1);
            }
        });
    }

    @Override
    public void initData() {
        if (fromHotSearch) {
            // A passed word equal to the default hint is treated as no word: the keyword lists are
            // shown and the keyboard opens instead of a search running.
            if ("搜索你想要的模板".equals(scrollWord)) {
                showRecentSearches();
                loadHotKeywords();

                searchEdit.setText("");
                searchEdit.setSelection(0);

                TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.showSoftInput(SearchActivity.this, searchEdit);
                    }
                }, 500);
            } else {
                // scrollWord must be non-null on this path, because its length sets the cursor
                // position.
                searchEdit.setText(scrollWord);
                searchEdit.setSelection(scrollWord.length());
                doSearch(scrollWord, 1);
            }
        } else {
            // Without the hot-search flag the passed word becomes only the hint. The search button
            // searches for it later if the field is still empty.
            searchEdit.setHint(scrollWord);
            searchEdit.setSelection(0);
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showSoftInput(SearchActivity.this, searchEdit);
                }
            }, 500);
        }

    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.bi_titlebar_right_tv:// 搜索
            case R.id.search_iv: {
                // An empty field falls back to the hint. The default hint string reaches doSearch
                // as null and only produces the empty-keyword toast, while any other hint is
                // copied into the field and searched.
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(searchEdit.getHint())) {
                        if (searchEdit.getHint().toString().equals("搜索你想要的模板")) {
                            doSearch(null, 1);
                        } else {
                            String keyword = searchEdit.getHint().toString();
                            searchEdit.setText(keyword);
                            searchEdit.setSelection(keyword.length());
                            doSearch(keyword, 1);
                        }
                    } else {
                        // A field with no hint at all also ends in the empty-keyword toast.
                        doSearch("", 1);
                    }
                } else {
                    doSearch(searchEdit.getText().toString().trim(), 1);
                }
            }
            break;
            case R.id.iv_delete_recent_keywords:
                confirmClearHistory();
                break;
            case R.id.tv_to_hot_material:
                MobclickAgent.onEvent(SearchActivity.this, "hotmaterialrankbtnclick");
                startActivity(new Intent(SearchActivity.this, HotMaterialActivity.class));
                break;
            case R.id.keyword_et: {
                searchEdit.setCursorVisible(true);

                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    // With an empty field, the keyword panel scrolls to its bottom 300 ms later
                    // through the handler.
                    handler.sendEmptyMessageDelayed(1, 300);
                }

            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending scroll messages are dropped so the handler does not reach the scroll view after
        // destruction, and the title bar's text watcher is detached.
        handler.removeMessages(1);
        titleBar.detachTextWatcher();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ViewUtil.hideSoftInput(SearchActivity.this, searchEdit);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the root layout hides the keyboard; returning false lets the touch continue to
        // other handlers.
        ViewUtil.hideSoftInput(SearchActivity.this, searchEdit);
        return false;
    }

    private void loadHotKeywords() {
        HotSearchWordRequest req = new HotSearchWordRequest();
        sendRequest(new ProtoCallback2() {

            @Override
            public void onResponse(ProtoResponse rsp) {
                // The answer can arrive after the activity is destroyed, and the view updates are
                // skipped in that case.
                if (isDestroyed()) {
                    return;
                }

                HotSearchRsp content = rsp.getResponse(HotSearchWordRequest.class);

                // rsp.dataFrom separates cached from network answers. The hot-word area is hidden only
                // when a network answer fails and no words are held from an earlier answer.
                if (rsp.resultCode >= 0 && null != content) {
                    // The list is cleared before the refill, so each successful answer replaces
                    // the words rather than appending to them.
                    hotKeywords.clear();
                    hotKeywords.addAll(content.list);
                    LogUtil.log(hotKeywords);
                    showHotKeywords();
                } else if (rsp.dataFrom == DataFrom.Net && (rsp.resultCode < 0 || content == null) && (null == hotKeywords || hotKeywords.size() <= 0)) {
                    hotTextView.setVisibility(View.GONE);
                    hotKeywordsLayout.setVisibility(View.GONE);
                }

                // The no-network toast is shown only for a network answer, not for a cached one.
                if (rsp.dataFrom == DataFrom.Net && rsp.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showRes(R.string.net_null);
                }
            }
        }, CachePolicy.CACHE_NET, req);

    }

    /**
     * 动态生成热搜词
     */
    private void showHotKeywords() {
        //热搜词
        if (hotKeywords != null && hotKeywords.size() > 0) {
            // Old chips are removed first so repeated answers do not duplicate them. Each chip is
            // inserted at its list index and, when tapped, fills the field and searches page 1.
            hotKeywordsLayout.removeAllViews();
            hotTextView.setVisibility(View.VISIBLE);
            hotKeywordsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < hotKeywords.size(); i++) {
                TextView textView = new TextView(SearchActivity.this);
                final String keyword = hotKeywords.get(i);
                textView.setText(keyword);
                textView.setTextColor(0xff262626);
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.search_keywords_bg);
                textView.setPadding(DensityUtil.dip2px(SearchActivity.this, 10), DensityUtil.dip2px(SearchActivity.this, 5), DensityUtil.dip2px(SearchActivity.this, 10), DensityUtil.dip2px(SearchActivity.this, 5));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                hotKeywordsLayout.addView(textView, i);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        doSearch(keyword, 1);
                    }
                });
            }
        }

        // The delayed scroll message is sent even when there are no hot words.
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private void confirmClearHistory() {
        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(SearchActivity.this);
        confirmDialog.setMessage("是否清空所有的最近搜索记录?").setNegativeText("取消").setPositiveText("确定").setOnButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only button code 1 clears. In that case the recent area, its chips, the
                // in-memory list and the stored history under the same prefix are all emptied, and
                // the dialog is dismissed for any button.
                if (which == 1) {
                    recentLayout.setVisibility(View.GONE);
                    recentKeywordsLayout.removeAllViews();
                    recentKeywords.clear();
                    SearchHistoryUtil.clearHistory("material_");
                }
                confirmDialog.dismiss();
            }
        }).show();

    }


    @Override
    protected int getTitleBarLayoutId() {
        return R.layout.titlebar_searchedit_layout;
    }

    @Override
    public void beforeEditChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onEditChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterEditChanged(Editable s) {
        // Runs on every edit through the title bar's watcher. When the trimmed text is empty, the
        // results give way to the recent list and hot words are fetched again.
        if (TextUtils.isEmpty(s.toString().trim())) {
            // 文本框内容为空
            showRecentSearches();
            loadHotKeywords();
        }
        // The hint is reset to the default string on every edit; the search click and initData
        // treat that string as meaning no keyword.
        searchEdit.setHint("搜索你想要的模板");
        searchEdit.setCursorVisible(true);
    }

    /**
     * 隐藏搜索结果，显示最近搜索记录
     */
    public void showRecentSearches() {
        // Hides the results and the empty message and shows the hot-material entry before
        // rebuilding the recent chips. The hot-word area is not changed here.
        emptyLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        hotMaterialView.setVisibility(View.VISIBLE);

        contentList.setVisibility(View.GONE);

        //最近搜索
        recentKeywords = SearchHistoryUtil.getHistory("material_");
        if (recentKeywords != null && recentKeywords.size() > 0) {
            recentLayout.setVisibility(View.VISIBLE);
            recentTextView.setVisibility(View.VISIBLE);
            deleteKeywordsView.setVisibility(View.VISIBLE);
            recentKeywordsLayout.removeAllViews();
            recentKeywordsLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < recentKeywords.size(); i++) {
                TextView textView = new TextView(SearchActivity.this);
                final String keyword = recentKeywords.get(i);
                textView.setText(keyword);
                textView.setTextColor(0xff262626);
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.search_keywords_bg);
                textView.setPadding(DensityUtil.dip2px(SearchActivity.this, 10), DensityUtil.dip2px(SearchActivity.this, 5), DensityUtil.dip2px(SearchActivity.this, 10), DensityUtil.dip2px(SearchActivity.this, 5));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                recentKeywordsLayout.addView(textView, i);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        doSearch(keyword, 1);
                    }
                });
            }
        } else {
            // With no history, only the title and the delete icon are hidden.
            deleteKeywordsView.setVisibility(View.GONE);
            recentTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Both extras are read back in initViews. The method also logs a click event and reports a
     * first-click stat built with the value 6.
     */
    public static void start(Context cx, String scrollWord, boolean fromHotSearch) {
        Intent intent = new Intent(cx, SearchActivity.class);
        intent.putExtra("ext_hot_search_scroll_word", scrollWord);
        intent.putExtra("ext_do_hot_search", fromHotSearch);
        cx.startActivity(intent);
        MobclickAgent.onEvent(cx, "searchviewclick");
        MaterialStatReporter.report(new ReportFirstClickProto(6));
    }

    private void doSearch(final String keyword, final int page) {
        // A null or empty keyword clears the field, shows a toast and sends nothing, leaving
        // lastKeyword unchanged.
        if (TextUtils.isEmpty(keyword)) {
            searchEdit.setText("");
            ToastUtil.showText("搜索内容不能为空");
            return;
        }

        // Page 1 resets the footer; a page beyond totalPages stops with the no-more footer and
        // sends no request; any other page puts the footer in its loading state. For example, with
        // totalPages 5, page 6 stops here.
        if (page == 1) {
            contentList.showDataLoadComplete();
        } else if (page > totalPages) {
            contentList.showDataNoMore();
            return;
        } else {
            contentList.showDataLoading();
        }
        if (page <= 1) {
            showLoadingText("搜索中...");
        }
        // Stored before the request is sent, so load-more keeps using this keyword even if the
        // request fails.
        lastKeyword = keyword;

        SearchRequest req = new SearchRequest(keyword, page);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse rsp) {
                dismissLoading();
                SearchRsp content = rsp.getResponse(SearchRequest.class);

                // An error code or null content leaves the results and keyword areas unchanged;
                // only the steps after this block still run.
                if (rsp.resultCode >= 0 && null != content) {
                    if (content.list != null && content.list.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        // Page 1 replaces the adapter's items (second argument true) and later
                        // pages append. totalPages is taken from each non-empty answer.
                        adapter.addAll(content.list, (page > 1) ? false : true);
                        totalPages = content.totalPageCount;
                        contentList.setVisibility(View.VISIBLE);
                        deleteBtn.setVisibility(View.GONE);

                        if (page == 1) {
                            contentList.setSelection(0);
                        }
                    } else {
                        // A null list shows the server message; an empty list shows only the
                        // not-found text with the keyword.
                        if (content.list == null) {
                            ToastUtil.showText(rsp.message);
                        }
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText("没有搜索到 " + keyword + " 哦！");
                        contentList.setVisibility(View.GONE);
                        deleteBtn.setVisibility(View.VISIBLE);
                    }

                    // Any successful answer, empty or not, hides the recent and hot keyword areas
                    // and the hot-material entry.
                    recentLayout.setVisibility(View.GONE);
                    deleteKeywordsView.setVisibility(View.GONE);
                    recentTextView.setVisibility(View.GONE);
                    recentKeywordsLayout.setVisibility(View.GONE);
                    hotTextView.setVisibility(View.GONE);
                    hotKeywordsLayout.setVisibility(View.GONE);
                    hotMaterialView.setVisibility(View.GONE);
                }

                if (rsp.dataFrom == DataFrom.Net) {
                    // Set only for a network answer without an error code, so the next load-more
                    // asks for page + 1 and a failed page is asked for again.
                    if (rsp.resultCode >= 0) {
                        currentPage = page;
                    }
                    // After each network answer the footer returns to its complete state, and null
                    // content is reported with the same toast as a missing network.
                    dismissLoading();

                    contentList.showDataLoadComplete();
                    if (rsp.resultCode == ResponseCode2.NETWORK_UNAVAILABLE || content == null) {
                        ToastUtil.showRes(R.string.net_null);
                    }
                }

                // The cursor is hidden and the keyword is saved to history for every answer,
                // successful or not.
                searchEdit.setCursorVisible(false);
                SearchHistoryUtil.saveHistory(keyword, "material_");
            }
        }, CachePolicy.ONLY_NET, req);

        // The keyboard is hidden as soon as the request is sent, not when the answer arrives.
        ViewUtil.hideSoftInput(SearchActivity.this, searchEdit);
    }
}
