/*
 * Screen for searching stickers and emoticon packages by keyword. With no keyword it shows the
 * saved search history as tappable chips and asks the server for hot words. search() always sends
 * two requests: a package search (requestEmoPkgs) that sets resultState, and a sticker search that
 * sets searchState and fills the list adapter. Each callback calls updateResultState, which waits
 * until both have reported before choosing among the result list, the empty message and a
 * network-error toast. Paging reuses search() with emoPage, and the header's show-all buttons
 * overlay a result fragment that the back key removes before the screen can close.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.view.DouTuSearchImgLayout;
import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.doutu.view.EmoSearchListHeaderView;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.ebevent.ShareResultEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.GetEmoticonDataRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.DouTuHotSearchWordRequest;
import com.duowan.bi.proto.DouTuSearchRequest;
import com.duowan.bi.proto.EmoticonSearchRequest;
import com.duowan.bi.proto.request.LevelTaskProto;
import com.duowan.bi.proto.request.StickerOperateRequest;
import com.duowan.bi.tool.HotMaterialActivity;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.SearchHistoryUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.tool.AutoNextLineLinearLayout;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.titlebar.SearchEditTitleBarLayout;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 表情搜索页面
 */
public class EmoticonSearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
DouTuSearchImgLayout.ViewClickListener, SearchEditTitleBarLayout.ISearchEditChangeListener, EmoSearchListHeaderView.OnClickListener {

    private TextView emptyText;
    private RelativeLayout rootLayout;
    private LinearLayout emptyLayout;
    /**
     * Shows the header view, the sticker rows from adapter and a load-more footer; hidden whenever
     * the history view is shown.
     */
    private BiBaseListView resultListView;        // 内容列表
    private DouTuSearchImgListAdapter adapter;

    /**
     * Created lazily on the first image tap and reused after that; released in onDestroy.
     */
    private DoutuImgPopupWindow imgPopupWindow; //图片预览弹窗
    private TextView recentText; //最近搜索
    TextView hotText; //热门

    private ImageView deleteRecentBtn;
    private View deleteKeywordBtn;
    private RelativeLayout recentLayout;

    private SearchEditTitleBarLayout titleBarLayout;
    EmoSearchListHeaderView headerView;
    private TextView titleView4;

    private View searchEditLayout;// 输入布局

    private SearchedAllEmoPkgFragment emoPkgFragment;
    private SearchedAllMaterialFragment materialFragment;

    /**
     * Set by the sticker search callback: 1 means the page had items, 2 means nothing was found or
     * the server failed, and 3 means a network error; the value from the previous search stays
     * until the next callback.
     */
    private int searchState;        //素材搜索状态
    /**
     * Set by the package search callback: 4 means packages were found, 5 means none were found or
     * the server failed, and 6 means a network error.
     */
    private int resultState;        // 表情包搜索状态
    private EditText searchEdit;
    private ImageView searchBtn;

    /**
     * True while a show-all fragment is overlaid; onBackClicked reads it to decide whether back
     * removes the fragment or leaves the screen.
     */
    private boolean showingSearchAll = false;
    /**
     * Set only when the launching intent carried a non-empty "default_keyword"; initData uses it
     * to choose between auto-searching and opening the keyboard.
     */
    private boolean hasDefaultKeyword = false;  // 有默认关键字
    /**
     * Counts callbacks from the current pair of requests; updateResultState resets it to 0 after
     * the second one.
     */
    private int pendingLoads = 0;
    /**
     * Despite its name, this is the next page of the sticker search to fetch. It becomes page + 1
     * after each page that has items, and both load-more paths pass it to search().
     */
    private int emoPage = 1;    //素材当前页
    /**
     * Total sticker pages from the last non-empty response. search() stops paging when page
     * exceeds it; for example, with a total of 3, pages 2 and 3 are requested and page 4 only
     * shows the no-more footer.
     */
    private int materialPageLimit = 2; //素材总页数
    /**
     * Copied from the package search's totalPageCount and handed to the show-all package fragment.
     */
    private int emoPageLimit = 2; //表情包总页数
    int materialPage = 2;
    /**
     * Keyword of the latest search. The load-more paths and the show-all fragments read it, and
     * initViews seeds it from the intent.
     */
    private String currentKeyword = null;   //当前搜索关键字
    private String defaultKeyword = "";   //默认关键字

    /**
     * Receives the QQ SDK's share result through onActivityResult. Only a completed share counts,
     * and it reports share type 7 just as a successful ShareResultEvent does.
     */
    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showInfo("qq分享取消了");

        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.showSuccess("qq分享完成");
            reportShare(7);
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showError("qq分享错误");
        }
    };

    private AutoNextLineLinearLayout recentKeywordsLayout = null;
    AutoNextLineLinearLayout hotKeywordsLayout = null;
    private ArrayList<String> recentKeywords = new ArrayList<String>();
    ArrayList<String> hotKeywords = new ArrayList<String>();

    /**
     * Rebuilds the hot-word chips from hotKeywords. An empty or null list leaves the hot section
     * as it was, without touching its visibility.
     */
    final void showHotKeywords() {
        if(hotKeywords != null && hotKeywords.size() > 0) {
            // Clears the old chips first so that repeated calls do not add duplicates.
            hotKeywordsLayout.removeAllViews();
            hotText.setVisibility(View.VISIBLE);
            hotKeywordsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < hotKeywords.size(); i++) {
                final TextView keywordTV = new TextView(this);
                final String keyword = hotKeywords.get(i);
                keywordTV.setText(keyword);
                keywordTV.setTextColor(0xFF262626);
                keywordTV.setTextSize(14);
                keywordTV.setBackgroundResource(R.drawable.search_keywords_bg);
                keywordTV.setPadding(DensityUtil.dip2px(this, 10.0), DensityUtil.dip2px(this, 5.0),
                        DensityUtil.dip2px(this, 10.0), DensityUtil.dip2px(this, 5.0));
                keywordTV.setGravity(Gravity.CENTER);

                // Inserting at index i keeps the chips in the same order as hotKeywords.
                hotKeywordsLayout.addView(keywordTV, i);

                // A tap copies the word into the edit box, moves the cursor to the end and starts
                // a search from page 1.
                keywordTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        search(keyword, 1);
                    }
                });
            }
        }
    }

    /**
     * Asks for confirmation before wiping the history. Only a click where which is 1 clears it,
     * and every click dismisses the dialog.
     */
    private void showClearHistoryDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage("是否清空所有的最近搜索记录?")
                .setLeftButtonText("取消")
                .setRightButtonText("确定")
                .setButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == 1) {
                            // The clear goes in three places: the chips on screen, the in-memory
                            // list and the stored history under the "doutu_" prefix, so a later
                            // showRecentKeywords stays empty.
                            recentLayout.setVisibility(View.GONE);
                            recentKeywordsLayout.removeAllViews();
                            recentKeywords.clear();
                            SearchHistoryUtil.clear("doutu_");
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void afterEditChanged(Editable s) {
        // When the box is emptied by hand, the screen goes back to history and hot words, which
        // also sends a fresh hot-word request.
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            showRecentKeywords();
        }
        searchEdit.setHint("搜索素材/表情包/表情");
        searchEdit.setCursorVisible(true);
    }

    @Override
    public void beforeEditChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void initData() {

        // There are three starting cases. If the intent keyword equals the default hint text, the
        // box is cleared and the keyboard opens. Any other intent keyword is put in the box and
        // searched at once. With no intent keyword, the hint is set and the keyboard opens.
        if (hasDefaultKeyword) {
            if ("搜索素材/表情包/表情".equals(defaultKeyword)) {
                showRecentKeywords();
                searchEdit.setText("");
                searchEdit.setSelection(0);
                // The keyboard is shown from a task posted 500 ms later rather than straight away.
                TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.showSoftInput(EmoticonSearchActivity.this, searchEdit);
                    }
                }, 500);
            } else {
                searchEdit.setText(defaultKeyword);
                searchEdit.setSelection(defaultKeyword.length());
                search(defaultKeyword, 1);
            }
        } else {
            searchEdit.setHint(defaultKeyword);
            searchEdit.setSelection(0);
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showSoftInput(EmoticonSearchActivity.this, searchEdit);
                }
            }, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the QQ SDK, so a cancelled share reaches qqShareListener too.
        switch (requestCode) { //qq分享回调需要处理
            // Only request code 10103 is passed to Tencent.onActivityResultData; any other code
            // matches no case and nothing is done with it.
            case 10103:
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through onBackClicked so that it first closes an open fragment
        // or popup.
        onBackClicked();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bi_titlebar_right_tv:
            // The title bar's "搜索" text and the search icon act the same. With an empty box, a
            // hint equal to the default text leads to search(null, 1), which only shows the
            // empty-input error. Any other hint is used as the keyword and copied into the box.
            case R.id.search_iv: {
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    if ("搜索素材/表情包/表情".equals(searchEdit.getHint().toString())) {
                        search(null, 1);
                    } else {
                        String tempKeyword = searchEdit.getHint().toString();
                        searchEdit.setText(tempKeyword);
                        searchEdit.setSelection(tempKeyword.length());
                        search(tempKeyword, 1);
                    }
                } else {
                    // 搜索
                    search(searchEdit.getText().toString().trim(), 1);
                }
                StatisticsUtil2.onEvent(this, "EmojiPackageSearchBtnClick");
                break;
            }
            case R.id.iv_delete_recent_keywords: {
                showClearHistoryDialog();
                break;
            }
            case R.id.keyword_et: {
                // search() hides the cursor, so it comes back only when the user taps the box; the
                // delete button appears only if text is present.
                searchEdit.setCursorVisible(true); //只有点击才能出现光标
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    deleteKeywordBtn.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.tv_to_hot_material:
                MobclickAgent.onEvent(this, "hotmaterialrankbtnclick");
                startActivity(new Intent(EmoticonSearchActivity.this, HotMaterialActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initViews. Without it, the bus would keep this finished
        // activity as a subscriber.
        EventBus.getDefault().unregister(this);
        titleBarLayout.detachTextWatcher();
        if (imgPopupWindow != null) {
            imgPopupWindow.release();
        }


    }

    @Subscribe
    public void onEventMainThread(ShareResultEvent event) {
        // Only result 0 counts as a successful share and triggers the same report as a completed
        // QQ share.
        if (null != event) {
            if (event.result == 0) {
                reportShare(7);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing hides the soft keyboard so that it does not stay over the next screen.
        hideKeyboard();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (imgPopupWindow != null) {
            // The popup may have asked for permissions, for example to save or share a file, so
            // the result is passed on to it.
            imgPopupWindow.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onShowAllEmoPkgBtnClick() {
        // The fragment is built with the last keyword and the page total reported by the package
        // search.
        emoPkgFragment = SearchedAllEmoPkgFragment.newInstance(currentKeyword, emoPageLimit);
        setSearchMode(true, "表情包搜索结果");
        showResultFragment(emoPkgFragment);
    }

    @Override
    public void onShowAllMaterialBtnClick() {
        // The fragment receives materialPage, which is 2 unless it is changed elsewhere, as its
        // second argument.
        materialFragment = SearchedAllMaterialFragment.newInstance(currentKeyword, materialPage);
        setSearchMode(true, "素材搜索结果");
        showResultFragment(materialFragment);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so touching the root only closes the
        // keyboard and still reaches other handlers.
        hideKeyboard();
        return false;
    }

    @Override
    public void onViewClick(DouTuSearchImgLayout layout, DouTuHotImg img, final int receivedItemIndex) {
        if (img == null)
            return;

        // Listeners are attached only when the popup is first built; later taps just load new
        // images and an index into it.
        if (imgPopupWindow == null) {
            imgPopupWindow = new DoutuImgPopupWindow(this, 2);
            imgPopupWindow.setDismissListener(new DoutuImgPopupWindow.OnImgPopupWindowDismissListener() {
                @Override
                public void onDismiss(int position) {
                    // Turns the image index into a list position, three images per row. Position 0
                    // of the list is the header view, so row r is at position r. For example,
                    // image index 4 gives ceil(5 / 3.0) = 2.
                    int row = (int) Math.ceil((position + 1) / 3.0);
                    // Scrolls only if that row lies outside the visible range (first visible
                    // position through first + child count - 1), so a row already on screen does
                    // not jump.
                    if (resultListView.getFirstVisiblePosition() > row || row > resultListView.getFirstVisiblePosition() + resultListView.getChildCount() - 1) {
                        resultListView.smoothScrollToPositionFromTop(row, 0);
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
                    // Load-more does nothing before any keyword has been searched, or when the
                    // last sticker search ended with state 2.
                    if (TextUtils.isEmpty(currentKeyword)) {
                        return;
                    }
                    if (searchState != 2) {
                        search(currentKeyword, emoPage);
                    }
                }
            });
        }
        // setImagesAt receives the adapter's own items, so the popup pages through the same images
        // the list shows.
        imgPopupWindow.setFocusable(false);
        imgPopupWindow.setImagesAt(adapter.getItems(), receivedItemIndex);
        imgPopupWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void bindListeners() {
        // Called after initViews; every view used here must already have been found there.
        headerView.setOnEmoSearchListHeaderViewClickListener(this);
        adapter.setViewClickListener(this);
        rootLayout.setOnTouchListener(this);
        searchBtn.setOnClickListener(this);
        titleBarLayout.setSearchEditChangeListener(this);
        deleteRecentBtn.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP gives one search per press of Enter or Search.
                // Returning false lets the edit box still handle the key.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                        search(searchEdit.getText().toString().trim(), 1);
                        MobclickAgent.onEvent(EmoticonSearchActivity.this, "materialsearchbtnclick");
                    }
                }
                return false;
            }
        });

        // Pages through the sticker results. The guards are the same as in the popup's load-more,
        // so both paths ask for the same next page.
        resultListView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {

            @Override
            public void loadMore() {
                if (TextUtils.isEmpty(currentKeyword)) {
                    return;
                }
                if (searchState != 2) {
                    search(currentKeyword, emoPage);
                }
            }
        });
    }

    @Override
    public boolean initViews() {

        // Registers for ShareResultEvent and CloseActivityEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.emoticon_search_activity);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root_layout);
        emptyText = (TextView) findViewById(R.id.empty_tv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_rl);
        resultListView = (BiBaseListView) findViewById(R.id.blv_emo);
        headerView = new EmoSearchListHeaderView(this);
        AbsListView.LayoutParams pp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(pp);
        // The header above the sticker rows shows the package results and the show-all buttons; it
        // is added before setAdapter.
        resultListView.addHeaderView(headerView);

        adapter = new DouTuSearchImgListAdapter(this);
        BiListViewFooter footerView = new BiListViewFooter(this);
        resultListView.addFooterView(footerView);
        // The footer is both a list footer and the load-state display that showDataLoading,
        // showDataNoMore and showDataLoadComplete drive.
        resultListView.setDataLoadDisplayer(footerView);
        resultListView.setAdapter(adapter);

        titleBarLayout = (SearchEditTitleBarLayout) getTitleBarView();

        searchEdit = titleBarLayout.getSearchEdit();
        searchBtn = titleBarLayout.getSearchBtn();
        titleView4 = titleBarLayout.titleView();

        searchEditLayout = titleBarLayout.getSearchEditLayout();
        deleteKeywordBtn = titleBarLayout.getDeleteKeywordBtn();
        titleBarLayout.setBackViewVisibility(View.VISIBLE);
        titleBarLayout.setSearchHint("搜索素材/表情包/表情");
        titleBarLayout.setRightTextViewVisibility(View.VISIBLE);
        titleBarLayout.rightTextView().setText("搜索");
        titleBarLayout.rightTextView().setOnClickListener(this);

        recentLayout = (RelativeLayout) findViewById(R.id.rl_recent_text_layout);
        recentText = (TextView) findViewById(R.id.tv_recent_text);
        deleteRecentBtn = (ImageView) findViewById(R.id.iv_delete_recent_keywords);
        hotText = (TextView) findViewById(R.id.tv_hot_text);

        recentKeywordsLayout = (AutoNextLineLinearLayout) findViewById(R.id.ll_recent_keywords_layout);
        hotKeywordsLayout = (AutoNextLineLinearLayout) findViewById(R.id.ll_hot_keywords_layout);
        // Both currentKeyword and defaultKeyword come from the "default_keyword" extra that
        // launch() writes.
        currentKeyword = getIntent().getStringExtra("default_keyword");
        if (!TextUtils.isEmpty(currentKeyword)) {
            hasDefaultKeyword = true;
            defaultKeyword = currentKeyword;
        }
        // Without an intent keyword the history is shown at once; with one, initData starts the
        // search instead.
        if (!hasDefaultKeyword) {
            showRecentKeywords();
        }
        return true;
    }

    public void hideKeyboard() {
        // The null check covers calls that come before initViews has set searchEdit.
        if (searchEdit != null) {
            InputMethodManager imm = (InputMethodManager) EmoticonSearchActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is looked up through the input method service and hidden using the edit
            // box's window token.
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Switches the screen from results back to history: it hides the list and empty views, reloads
     * the saved keywords and asks for hot words again.
     */
    public void showRecentKeywords() {
        emptyLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);

        // Reloads from storage on every call, so searches saved since the last call appear.
        recentKeywords = SearchHistoryUtil.load("doutu_");
        if (recentKeywords != null && recentKeywords.size() > 0) {
            recentLayout.setVisibility(View.VISIBLE);
            recentText.setVisibility(View.VISIBLE);
            deleteRecentBtn.setVisibility(View.VISIBLE);

            recentKeywordsLayout.removeAllViews();
            recentKeywordsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < recentKeywords.size(); i++) {
                TextView keywordTV = new TextView(this);
                final String keyword = recentKeywords.get(i);
                keywordTV.setText(keyword);
                keywordTV.setTextColor(0xFF262626);
                keywordTV.setTextSize(14);
                keywordTV.setBackgroundResource(R.drawable.search_keywords_bg);
                keywordTV.setPadding(DensityUtil.dip2px(this, 10.0), DensityUtil.dip2px(this, 5.0),
                        DensityUtil.dip2px(this, 10.0), DensityUtil.dip2px(this, 5.0));
                keywordTV.setGravity(Gravity.CENTER);

                recentKeywordsLayout.addView(keywordTV, i);

                keywordTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        search(keyword, 1);
                    }
                });
            }
        } else {
            // With no history, only the title and the delete icon are hidden here; recentLayout
            // keeps its current visibility.
            deleteRecentBtn.setVisibility(View.GONE);
            recentText.setVisibility(View.GONE);
        }
        // The hot words show under the recent ones; EmoticonSearchCallback fills them.
        EmoticonSearchCallback hotWords = new EmoticonSearchCallback();
        hotWords.activity = this;
        // CACHE_NET asks the request layer for both a cached and a network answer, unlike the
        // ONLY_NET search requests.
        sendRequest(hotWords, CachePolicy.CACHE_NET, new DouTuHotSearchWordRequest());
    }

    /**
     * 请求所有表情包
     *
     * @param keyWord 查询关键词
     */
    private void requestEmoPkgs(final String keyWord) {
        // 表情包搜索
        final EmoticonSearchRequest textReq = new EmoticonSearchRequest(UserModel.getUid(), keyWord, 1);
        // The package request always asks for page 1, even when search() is loading a later
        // sticker page, so each call of search() still produces two callbacks for
        // updateResultState.
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse rspInfo) {
                GetEmoticonDataRsp emoResult = rspInfo.getResponse(EmoticonSearchRequest.class);
                int resultCode = rspInfo.resultCode;
                if (resultCode >= ResponseCode2.SUCCESS) {
                    if (emoResult == null) {
                        resultState = 5;
                        headerView.setEmoPkgData(null);
                    } else {
                        final ArrayList<EmoticonBeanRsp> emoList = emoResult.list;
                        if (emoList != null && emoList.size() > 0) {
                            resultState = 4;
                            emoPageLimit = emoResult.totalPageCount;
                            headerView.setEmoPkgData(emoResult.list);
                        } else {
                            resultState = 5;
                            headerView.setEmoPkgData(null);
                        }
                    }
                } else {
                    // A network error leaves the header's package data as it was; other failures
                    // clear it like an empty result.
                    if (resultCode == ResponseCode2.NETWORK_ERROR) {
                        resultState = 6;
                    } else {
                        resultState = 5;
                        headerView.setEmoPkgData(null);
                    }
                }
                updateResultState(keyWord);
            }
        }, CachePolicy.ONLY_NET, textReq);
    }

    // 两个请求都返回后才刷新界面
    final void updateResultState(String keyWord) {
        // Depends on each search() sending exactly two requests that each answer once. Only the
        // second callback redraws, whichever request it belongs to.
        pendingLoads++;
        if (pendingLoads == 2) {
            dismissLoading();
            pendingLoads = 0;
            emptyLayout.setVisibility(View.GONE);
            // The states are checked in order. For stickers found with packages found or empty (1
            // with 4 or 5), the list shows with the package title. For no stickers (2), the list
            // shows without the title if packages were found (4), or the "没有搜索到" message shows if
            // they were empty (5). Otherwise a sticker network error (3) or a package network
            // error (6) takes the error branch.
            if (searchState == 1 && (resultState == 4 || resultState == 5)) {
                headerView.setEmoTitleLayoutVisibility(View.VISIBLE);
                resultListView.setVisibility(View.VISIBLE);
                deleteKeywordBtn.setVisibility(View.GONE);
            } else if (searchState == 2) {
                //空结果
                if (resultState == 4) {
                    headerView.setEmoTitleLayoutVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                    deleteKeywordBtn.setVisibility(View.GONE);
                } else if (resultState == 5) {
                    headerView.setEmoTitleLayoutVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("没有搜索到 " + keyWord + " 哦！");
                    deleteKeywordBtn.setVisibility(View.VISIBLE);
                }
            } else if (searchState == 3 || resultState == 6) {
                headerView.setMaterialData(null);
                headerView.setEmoPkgData(null);
                headerView.setEmoTitleLayoutVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
                //网络错误
                deleteKeywordBtn.setVisibility(View.VISIBLE);
                ToastUtil.showTip(R.string.net_null);
            }
            // Whatever the outcome, the history and hot-word sections are hidden once both answers
            // are in.
            recentLayout.setVisibility(View.GONE);
            deleteRecentBtn.setVisibility(View.GONE);
            recentText.setVisibility(View.GONE);
            recentKeywordsLayout.setVisibility(View.GONE);
            hotText.setVisibility(View.GONE);
            hotKeywordsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getTitleBarLayoutId() {
        return R.layout.titlebar_searchedit_layout;
    }

    @Override
    public void onEditChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public int getPageId() {
        // Fixed id of this page as reported to the base activity.
        return 1;
    }

    @Subscribe
    public void onEventMainThread(CloseActivityEvent event) {
        if (event != null) {
            finish();
        }
    }

    /**
     * Starts this screen. The key "default_keyword" must match the one initViews reads; a null or
     * empty key opens the keyboard with history instead of searching.
     */
    public static void launch(Context context, String defaultKey) {
        Intent in = new Intent(context, EmoticonSearchActivity.class);
        in.putExtra("default_keyword", defaultKey);
        context.startActivity(in);
    }

    private void reportShare(final int shareType) {
        // Records the share against the listid of the image open in the popup, if any, then asks
        // for the level task of the given share type.
        if (imgPopupWindow != null && imgPopupWindow.getCurrentImg() != null) {
            StickerOperateRequest.sendOperate(1, imgPopupWindow.getCurrentImg().listid, 1);
        }
        LevelTaskProto.requestLevelTask(shareType, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult levelTaskResult) {
                // The level-task answer may arrive after the activity has been destroyed; it is
                // ignored then, as is a null result.
                if (!isDestroyed() && levelTaskResult != null) {
                    if (levelTaskResult.success) {
                        LevelTaskProto.showLevelUp(EmoticonSearchActivity.this);
                    } else {
                        ToastUtil.showSuccess(levelTaskResult.message);
                    }
                }
                return null;
            }
        });
    }

    /**
     * 关键词查询
     *
     * @param keyword 查询关键词
     * @param page    页
     */
    private void search(final String keyword, final int page) {
        // A null or empty keyword stops here with an error toast and sends no request.
        if (TextUtils.isEmpty(keyword)) {
            searchEdit.setText("");
            ToastUtil.showError("搜索内容不能为空");
        } else {

            // Page 1 shows the full loading dialog, which updateResultState dismisses. Later pages
            // show the footer spinner, or the no-more footer once the page limit is passed.
            if (page == 1) {
                showLoadingText("搜索中...");
                resultListView.showDataLoadComplete();
            } else {
                if (page > materialPageLimit) {
                    resultListView.showDataNoMore();
                    return;
                }
                resultListView.showDataLoading();
            }

            // currentKeyword is updated before the responses arrive, so load-more and show-all use
            // the new keyword even while it is still loading.
            currentKeyword = keyword;
            requestEmoPkgs(keyword);
            final DouTuSearchRequest request = new DouTuSearchRequest(keyword, page);
            sendRequest(new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse rspInfo) {
                    DouTuHotImgListRsp rsp = rspInfo.getResponse(DouTuSearchRequest.class);
                    final int resultCode = rspInfo.resultCode;
                    if (resultCode >= ResponseCode2.SUCCESS) {
                        if (rsp == null) {
                            // No hits on a first page: the earlier keyword's stickers go.
                            if (page == 1) {
                                searchState = 2;
                                adapter.clear();
                            }
                        } else {
                            final List<DouTuHotImg> list = rsp.list;
                            if (list != null && list.size() > 0) {
                                searchState = 1;
                                // The second argument, page == 1, tells addAll whether this page
                                // begins a new result set or adds to the current one.
                                adapter.addAll(rsp.list, page == 1);
                                materialPageLimit = rsp.totalPageCount;
                                if (page == 1) {
                                    resultListView.setSelection(0);
                                }

                                emoPage = page + 1;
                                // An open popup gets the enlarged list, so the user can keep
                                // swiping into the new page.
                                if (imgPopupWindow != null && imgPopupWindow.isShowing()) {
                                    imgPopupWindow.setImages(adapter.getItems(), true);
                                }
                            } else if (page == 1) {
                                searchState = 2;
                                adapter.clear();
                            }
                        }
                    } else {
                        // A failed later page also sets searchState. Since load-more skips state
                        // 2, a server failure on any page stops further paging.
                        if (resultCode == ResponseCode2.NETWORK_ERROR) {
                            searchState = 3;
                        } else {
                            searchState = 2;
                        }
                    }
                    // The sticker answer is one of the two callbacks that updateResultState waits
                    // for; the package answer is the other.
                    updateResultState(keyword);
                    if (page > 1) {
                        resultListView.showDataLoadComplete();
                    }

                    if (imgPopupWindow != null) {
                        // Lets the popup ask for more again after this page has arrived.
                        imgPopupWindow.resetLoadingFlag();
                    }
                    searchEdit.setCursorVisible(false); //搜索后隐藏光标直到点击
                    // Every answer saves the keyword under the "doutu_" prefix, whether it
                    // succeeded, failed or came from a later page.
                    SearchHistoryUtil.save(keyword, "doutu_");
                }
            }, CachePolicy.ONLY_NET, request);

            // Hides the keyboard half a second after each search request is sent.
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    hideKeyboard();
                }
            }, 500);

        }
    }

    private void showResultFragment(Fragment fragment) {
        // Skipped once the activity is destroyed. commitAllowingStateLoss avoids the exception
        // that commit throws after the state has been saved.
        if (!isDestroyed()) {
            getSupportFragmentManager()
                    .beginTransaction().add(R.id.show_all_emoticon_fl, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * True swaps the search box for a fixed title and shows the close icon; false puts the search
     * box back and clears the title.
     */
    private void setSearchMode(boolean showAllBtn, String titleStr) {
        showingSearchAll = showAllBtn;
        if (showAllBtn) {
            setBackIcon(R.drawable.return_cross_ic);
            searchEditLayout.setVisibility(View.GONE);
            titleView4.setVisibility(View.VISIBLE);
            titleBarLayout.setBarRightLayout(View.VISIBLE);
            titleView4.setText(titleStr);
        } else {
            setBackIcon(R.drawable.return_ic);
            searchEditLayout.setVisibility(View.VISIBLE);
            titleView4.setVisibility(View.GONE);
            titleBarLayout.setBarRightLayout(View.GONE);
            titleView4.setText("");
        }
    }

    @Override
    public void onBackClicked() {
        if (showingSearchAll) {
            // Only one show-all fragment is removed per press: the package fragment is checked
            // first, then the material fragment.
            if (emoPkgFragment != null && emoPkgFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(emoPkgFragment).commitAllowingStateLoss();
            } else if (materialFragment != null && materialFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(materialFragment).commitAllowingStateLoss();
            }
            setSearchMode(false, null);
        } else {
            if (imgPopupWindow != null && imgPopupWindow.isShowing()) {
                imgPopupWindow.dismissWithAnimation();
            } else {
                // Calls the superclass directly, because this class's onBackPressed calls
                // onBackClicked again.
                super.onBackPressed();
            }
        }
    }
}
