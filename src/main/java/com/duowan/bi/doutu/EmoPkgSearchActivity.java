/*
 * Runs a sticker search screen. With no keyword it shows recent keywords from SearchHistoryUtil
 * and hot keywords from the server. A search sends an image request and an emoticon package
 * request, and updateSearchResultView waits for both answers through pendingLoads before it picks
 * the visible views from listState and emoState. Tapping an image opens a popup pager that pages
 * through the same searchImages path as the list, and the show-all button adds a fragment and
 * switches the title bar into searchMode, which back press undoes. A QQ share result or a
 * ShareResultEvent ends in onShareDone, and initViews registers with EventBus while onDestroy
 * unregisters.
 */
package com.duowan.bi.doutu;

import android.app.Activity;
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
import com.duowan.bi.entity.DouTuHotSearchWordRsp;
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
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own listener for the title bar buttons, the search field and the delete-recent
 * button, for touches on the root (which hide the keyboard), for image clicks from the adapter,
 * for search field edits and for the list header's buttons.
 */
public class EmoPkgSearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, DouTuSearchImgLayout.ViewClickListener, SearchEditTitleBarLayout.ISearchEditChangeListener, EmoSearchListHeaderView.OnClickListener {
    private RelativeLayout rootLayout;
    private LinearLayout emptyLayout;//为空的集合
    private BiBaseListView listView;
    private DouTuSearchImgListAdapter adapter;
    private DoutuImgPopupWindow imgPopupWindow;//表情图片弹框
    private TextView recentTextView;//最近搜索文字
    private TextView hotTextView;

    private ImageView deleteRecentBtn;
    private View deleteKeywordBtn;

    private RelativeLayout recentLayout;//最近搜索背景
    private SearchEditTitleBarLayout titleBarLayout;//搜索栏
    private EmoSearchListHeaderView headerView;//集合头部动态试图
    private TextView titleView3;
    private View searchEditLayout;

    /**
     * A new instance is built on each show-all click. onBackClicked removes it while searchMode is
     * true.
     */
    private SearchedAllEmoPkgFragment allEmoPkgFragment;//所有表情集合

    /**
     * True while the all-packages fragment is shown. It changes the title bar through
     * setSearchMode and makes back press remove the fragment.
     */
    private boolean searchMode = false;
    /**
     * Set in initViews only when the intent carries a non-empty keyword. initData branches on it.
     */
    private boolean hasDefaultKeyword = false;
    private int pendingLoads = 0;
    /**
     * Written only by the image search callback. It is read by updateSearchResultView and by both
     * load-more listeners, which stop paging while it is 2.
     */
    private int listState;
    /**
     * Next image page to request. A first-page search resets it to 1, and each answer that holds
     * images raises it by one, so after page 1 with hits it is 2.
     */
    private int nextPage = 1;
    /**
     * Total pages reported by the last answer with images. A request above it stops at
     * showDataNoMore. A first-page search resets it to 2 before the real total arrives.
     */
    private int maxPage = 2;

    /**
     * Written only by the searchEmoPkgs callback, before it calls updateSearchResultView.
     */
    private int emoState;

    /**
     * Total package pages from the last non-empty package answer. An empty or failed answer leaves
     * the earlier value, which is then passed to the all-packages fragment.
     */
    private int emoTotalPage = 2;


    private EditText searchEdit;
    private ImageView searchBtn;
    /**
     * Starts as the intent keyword and is then set by each searchImages call that passes the empty
     * check. Load-more paging and the all-packages fragment both use it.
     */
    private String currentKeyword = null;
    private String defaultKeyword = "";
    private TextView emptyTextView;


    /**
     * Shows a toast for every outcome. Only completion counts as a share, and it passes the same
     * channel value to onShareDone as the ShareResultEvent handler does.
     */
    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showWarning("qq分享取消了");
        }

        @Override
        public void onComplete(Object o) {
            ToastUtil.showInfo("qq分享完成");
            onShareDone(7);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showError("qq分享错误");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 10103 are passed to Tencent, so a cancelled or failed share
        // reaches qqShareListener too.
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through onBackClicked, so an open fragment or popup is
        // closed before the activity.
        onBackClicked();
    }

    private AutoNextLineLinearLayout recentKeywordsLayout = null;
    private AutoNextLineLinearLayout hotKeywordsLayout = null;
    /**
     * Replaced by the stored history list each time showRecentKeywords runs.
     */
    private ArrayList<String> recentKeywords = new ArrayList<String>();
    private ArrayList<String> hotKeywords = new ArrayList<String>();


    @Override
    public void onClick(final View view) {
        // The title bar's right text and the search icon share one path. The other cases clear
        // history, reveal the cursor or open the hot material ranking.
        switch (view.getId()) {
            case R.id.bi_titlebar_right_tv:
            case R.id.search_iv:
                // With an empty field the hint decides. The stock hint "搜索表情" passes null, so
                // searchImages shows its empty-input error. Any other hint, such as the one
                // initData sets, is copied into the field and searched: with hint "cat" the field
                // becomes "cat", the cursor goes to the end and page 1 is requested.
                if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    if (searchEdit.getHint().toString().equals("搜索表情")) {
                        searchImages(null, 1);
                    } else {
                        String keyword = searchEdit.getHint().toString();
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        searchImages(keyword, 1);
                    }
                } else {
                    searchImages(searchEdit.getText().toString().trim(), 1);
                }
                StatisticsUtil2.onEvent(this, "EmojiPackageSearchBtnClick");
                break;

            case R.id.iv_delete_recent_keywords:
                final ConfirmDialog2 dialog = new ConfirmDialog2(this);
                dialog.setMessage("是否清空所有的最近搜索记录?").setNegativeText("取消").setPositiveText("确定").setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only which == 1 clears anything. It empties the chips, the in-memory
                        // list and the stored "doutu_" history. Any other button only dismisses
                        // the dialog.
                        if (which == 1) {
                            recentLayout.setVisibility(View.GONE);
                            recentKeywordsLayout.removeAllViews();
                            recentKeywords.clear();
                            SearchHistoryUtil.clearHistory("doutu_");
                        }
                        dialog.dismiss();
                    }
                }).show();
                break;

            case R.id.keyword_et:
                // Brings the cursor back after a search callback hid it. The delete button appears
                // only when the field holds text.
                searchEdit.setCursorVisible(true);
                if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                    deleteKeywordBtn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_to_hot_material://跳转到热门素材排行榜
                MobclickAgent.onEvent(this,"hotmaterialrankbtnclick");
                startActivity(new Intent(EmoPkgSearchActivity.this, HotMaterialActivity.class));
                break;
        }
    }

    /**
     * The callback checks dataFrom, so it hides the hot section and shows the no-network toast
     * only for answers that come from the network.
     */
    private void loadHotSearchWords() {
        final DouTuHotSearchWordRequest request = new DouTuHotSearchWordRequest();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // The answer can arrive after the activity is gone, and the views are not touched
                // then.
                if (isDestroyed()) {
                    return;
                }
                DouTuHotSearchWordRsp hotWordRsp = response.getResponse(DouTuHotSearchWordRequest.class);
                if (response.resultCode >= 0 && null != hotWordRsp) {
                    hotKeywords.clear();
                    hotKeywords.addAll(hotWordRsp.data);
                    showHotSearchWords();
                } else if(response.dataFrom == DataFrom.Net && ((response.resultCode < 0) || null == hotWordRsp)){
                    // A failed network answer hides the hot section only when no words are held.
                    // Words from an earlier answer stay shown.
                    if(null == hotKeywords || hotKeywords.size() <= 0){
                        hotTextView.setVisibility(View.GONE);
                        hotKeywordsLayout.setVisibility(View.GONE);
                    }
                }
                if (response.dataFrom == DataFrom.Net && response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {
                    ToastUtil.showToast(R.string.net_null);
                }
            }
        }, CachePolicy.CACHE_NET, request);
    }

    /**
     * Rebuilds the hot keyword chips from hotKeywords. Each chip fills the field, moves the cursor
     * to the end and searches page 1. With an empty list nothing changes.
     */
    private void showHotSearchWords() {
        if (null != hotKeywords && hotKeywords.size() > 0) {
            hotKeywordsLayout.removeAllViews();
            hotTextView.setVisibility(View.VISIBLE);
            hotKeywordsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < hotKeywords.size(); i++) {
                TextView textView = new TextView(this);
                final String keyword = hotKeywords.get(i);
                textView.setText(keyword);
                textView.setTextColor(0xff262626);
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.search_keywords_bg);
                textView.setPadding(DensityUtil.dipToPx(this, 10.0), DensityUtil.dipToPx(this, 5.0), DensityUtil.dipToPx(this, 10.0), DensityUtil.dipToPx(this, 5.0));
                textView.setGravity(Gravity.CENTER);
                // Adding at index i keeps the chips in list order.
                hotKeywordsLayout.addView(textView, i);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        searchImages(keyword, 1);
                    }
                });
            }
        }
    }

    @Override
    public void afterEditChanged(Editable editable) {
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            showRecentKeywords();
            loadHotSearchWords();
        }
        searchEdit.setHint("搜索表情");
        searchEdit.setCursorVisible(true);
    }

    @Override
    public void beforeEditChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onEditChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void initData() {
        // A default keyword equal to "搜索表情" is handled like no keyword: idle view, empty field and
        // a keyboard shown later. Any other keyword is put in the field and searched at once.
        if (hasDefaultKeyword) {
            if ("搜索表情".equals(defaultKeyword)) {
                showRecentKeywords();
                loadHotSearchWords();
                searchEdit.setText("");
                searchEdit.setSelection(0);
                // The keyboard is shown 500 ms later through the main handler, not right away.
                TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.showSoftInput(EmoPkgSearchActivity.this, searchEdit);
                    }
                }, 500);
            } else {
                searchEdit.setText(defaultKeyword);
                searchEdit.setSelection(defaultKeyword.length());
                searchImages(defaultKeyword, 1);
            }
        } else {
            // Without a default keyword the field stays empty, the hint takes defaultKeyword and
            // the keyboard is shown after 500 ms.
            searchEdit.setHint(defaultKeyword);
            searchEdit.setSelection(0);
            TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtil.showSoftInput(EmoPkgSearchActivity.this, searchEdit);
                }
            }, 500);
        }
    }

    @Subscribe
    public void onEventMainThread(ShareResultEvent event) {
        // Only resultCode 0 counts as a finished share.
        if (null != event && event.resultCode == 0) {
            onShareDone(7);
        }
    }

    @Subscribe
    public void onEventMainThread(CloseActivityEvent event) {
        // Any non-null close event finishes this activity.
        if (event != null) {
            this.finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Undoes what initViews and onViewClick set up: the EventBus registration, the title bar's
        // text watcher and the popup window, if one was created.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        titleBarLayout.detachTextWatcher();
        if (null != imgPopupWindow) {
            imgPopupWindow.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the soft keyboard from staying open while the screen is paused.
        hideKeyboard();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the popup window, if one was created.
        if (null != imgPopupWindow) {
            imgPopupWindow.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onShowAllEmoPkgBtnClick() {
        allEmoPkgFragment = SearchedAllEmoPkgFragment.newInstance(currentKeyword, emoTotalPage);
        setSearchMode(true);
        showFragment(allEmoPkgFragment);
    }

    @Override
    public void onShowAllMaterialBtnClick() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        return false;
    }

    @Override
    public void onViewClick(DouTuSearchImgLayout searchImgLayout, DouTuHotImg img, final int position) {
        if (null == img) {
            return;
        }
        if (null == imgPopupWindow) {
            imgPopupWindow = new DoutuImgPopupWindow(this, 2);
            imgPopupWindow.setDismissListener(new DoutuImgPopupWindow.OnImgPopupWindowDismissListener() {
                @Override
                public void onDismiss(int currentPosition) {
                    // Maps the popup's last image to a list row, three images per row, counting
                    // from 1 because the header view takes list position 0. Images 0 to 2 give row
                    // 1, and image 4 gives ceil(5/3) = 2.
                    int newRow = (int) Math.ceil((currentPosition + 1) / 3.0);
                    // Scrolls only when that row is above the first visible position or below the
                    // last visible one (first + childCount - 1).
                    if (listView.getFirstVisiblePosition() > newRow
                            || newRow > listView.getFirstVisiblePosition() + listView.getChildCount() - 1) {
                        listView.smoothScrollToPositionFromTop(newRow, 0);
                    }
                }
            });
            imgPopupWindow.setShareFileListener(new DoutuImgPopupWindow.IFinalShareFileListener() {
                @Override
                public void finalShareFile(File sharePicFile) {
                }
            });
            imgPopupWindow.setLoadMoreListener(new DoutuImgPopupWindow.OnReadyToLoadMoreDataListener() {
                @Override
                public void loadMoreData() {
                    // Paging from inside the popup follows the same rules as the list's own
                    // load-more.
                    if (TextUtils.isEmpty(currentKeyword)) {
                        return;
                    }
                    if (listState != 2) {
                        searchImages(currentKeyword, nextPage);
                    }
                }
            });
        }
        imgPopupWindow.setFocusable(false);
        imgPopupWindow.setImagesAt(adapter.getItems(), position);
        imgPopupWindow.showAtLocation(searchImgLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void bindListeners() {
        // Must run after initViews, because every view and the adapter used here are created
        // there.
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
                // A key-up of search or enter starts a page 1 search with the trimmed text.
                // Returning false lets the key event go on.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    searchImages(searchEdit.getText().toString().trim(), 1);
                    MobclickAgent.onEvent(EmoPkgSearchActivity.this,"materialsearchbtnclick");
                }
                return false;
            }
        });

        // Skips loading without a keyword or when the last image answer set listState to 2.
        // Otherwise it requests nextPage.
        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                if (TextUtils.isEmpty(currentKeyword)) {
                    return;
                }
                if (listState != 2) {
                    searchImages(currentKeyword, nextPage);
                }
            }
        });
    }

    @Override
    public boolean initViews() {
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.emoticon_search_activity);

        rootLayout = findViewById(R.id.rl_root_layout);
        emptyTextView = findViewById(R.id.empty_tv);
        emptyLayout = findViewById(R.id.empty_rl);
        listView = findViewById(R.id.blv_emo);
        headerView = new EmoSearchListHeaderView(this);
        AbsListView.LayoutParams headerViewParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(headerViewParams);
        // The header shows package and material results and takes list position 0, which the
        // popup's row mapping relies on.
        listView.addHeaderView(headerView);
        adapter = new DouTuSearchImgListAdapter(this);
        BiListViewFooter footer = new BiListViewFooter(this);
        // The footer doubles as the load indicator that showDataLoading, showDataNoMore and
        // showDataLoadComplete drive.
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        listView.setAdapter(adapter);
        // The title bar comes from the layout named in getTitleBarLayoutId, so this cast depends
        // on that layout.
        titleBarLayout = (SearchEditTitleBarLayout) getTitleBarView();
        titleBarLayout.setBackViewVisibility(View.VISIBLE);
        titleBarLayout.setRightTextViewVisibility(View.VISIBLE);
        titleBarLayout.rightTextView().setText("搜索");
        titleBarLayout.rightTextView().setOnClickListener(this);
        titleBarLayout.setSearchHint("搜索表情");
        searchEdit = titleBarLayout.getSearchEdit();
        searchBtn = titleBarLayout.getSearchBtn();
        titleView3 = titleBarLayout.titleView();
        searchEditLayout = titleBarLayout.getSearchEditLayout();
        deleteKeywordBtn = titleBarLayout.getDeleteKeywordBtn();

        recentLayout = (RelativeLayout) findViewById(R.id.rl_recent_text_layout);
        recentTextView = (TextView) findViewById(R.id.tv_recent_text);
        deleteRecentBtn = (ImageView) findViewById(R.id.iv_delete_recent_keywords);
        hotTextView = (TextView) findViewById(R.id.tv_hot_text);
        recentKeywordsLayout = findViewById(R.id.ll_recent_keywords_layout);
        hotKeywordsLayout = findViewById(R.id.ll_hot_keywords_layout);

        // A non-empty extra marks a default keyword for initData. Without one the idle view and
        // hot words are loaded here.
        currentKeyword = getIntent().getStringExtra("default_keyword");
        if (!TextUtils.isEmpty(currentKeyword)) {
            hasDefaultKeyword = true;
            defaultKeyword = currentKeyword;
        }
        if (!hasDefaultKeyword) {
            showRecentKeywords();
            loadHotSearchWords();
        }

        return true;
    }

    public void hideKeyboard() {
        // Skips the call while searchEdit has not been set yet.
        if (null != searchEdit) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }

    }

    /**
     * Hides every result view and reloads the history from storage on each call before rebuilding
     * the chips. With no history only the title and the delete button are hidden, and recentLayout
     * keeps its current visibility.
     */
    public void showRecentKeywords() {
        emptyLayout.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        recentKeywords = SearchHistoryUtil.getHistory("doutu_");
        if (recentKeywords != null && recentKeywords.size() > 0) {
            recentLayout.setVisibility(View.VISIBLE);
            recentTextView.setVisibility(View.VISIBLE);
            deleteRecentBtn.setVisibility(View.VISIBLE);
            recentKeywordsLayout.removeAllViews();
            recentKeywordsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < recentKeywords.size(); i++) {
                TextView textView = new TextView(this);
                final String keyword = recentKeywords.get(i);
                textView.setText(keyword);
                textView.setTextColor(0xff262626);
                textView.setTextSize(14);
                textView.setBackgroundResource(R.drawable.search_keywords_bg);
                textView.setPadding(DensityUtil.dipToPx(this, 10.0), DensityUtil.dipToPx(this, 5.0), DensityUtil.dipToPx(this, 10.0), DensityUtil.dipToPx(this, 5.0));
                textView.setGravity(Gravity.CENTER);
                recentKeywordsLayout.addView(textView, i);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        searchImages(keyword, 1);
                    }
                });
            }
        } else {
            deleteRecentBtn.setVisibility(View.GONE);
            recentTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClicked() {
        // Steps back one level per press: first out of search mode by removing the fragment, then
        // closing an open popup with its animation, and only then the normal back action.
        if (searchMode) {
            getSupportFragmentManager().beginTransaction().remove(allEmoPkgFragment).commitAllowingStateLoss();
            setSearchMode(false);
        } else {
            if (null != imgPopupWindow && imgPopupWindow.isShowing()) {
                imgPopupWindow.dismissWithAnimation();
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Switches the title bar between the search field with the plain back icon and a fixed "表情包"
     * title with a cross icon and the right-side layout.
     */
    private void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        if (searchMode) {
            setBackIcon(R.drawable.return_cross_ic);
            searchEditLayout.setVisibility(View.GONE);
            titleView3.setVisibility(View.VISIBLE);
            titleBarLayout.setBarRightLayout(View.VISIBLE);
            titleView3.setText("表情包");
        } else {
            setBackIcon(R.drawable.return_ic);
            searchEditLayout.setVisibility(View.VISIBLE);
            titleView3.setVisibility(View.GONE);
            titleBarLayout.setBarRightLayout(View.GONE);
            titleView3.setText("");
        }
    }

    private void searchEmoPkgs(final String s) {
        // Always asks for the first package page for the current user's uid, from the network
        // only.
        EmoticonSearchRequest request = new EmoticonSearchRequest(UserModel.getUid(), s, 1);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                GetEmoticonDataRsp rsp = response.getResponse(EmoticonSearchRequest.class);
                // Each outcome sets emoState and calls updateSearchResultView before the header
                // data is set. The error branch leaves the header as it is here.
                if (response.resultCode >= 0) {
                    // A null answer or an empty list counts as no packages. A non-empty list also
                    // stores the total page count for the fragment.
                    if (null == rsp) {//为空
                        emoState = 5;
                        updateSearchResultView(s);
                        headerView.setEmoPkgData(null);
                    } else {//不为空
                        if (null != rsp.list && rsp.list.size() > 0) {
                            emoState = 4;
                            updateSearchResultView(s);
                            emoTotalPage = rsp.totalPageCount;
                            headerView.setEmoPkgData(rsp.list);
                        } else {
                            emoState = 5;
                            updateSearchResultView(s);
                            headerView.setEmoPkgData(null);
                        }
                    }
                } else {//网络错误
                    emoState = 6;
                    updateSearchResultView(s);
                }
            }
        }, CachePolicy.ONLY_NET, request);
    }

    // Runs once both the image search and the emoticon package search have answered
    private void updateSearchResultView(String s) {

        // Counts the two answers each search sends, the image page and the emoticon package
        // search. The view is rebuilt only on the second one, and the counter then goes back to 0.
        // A package answer that is successful but has an empty list also calls this method.
        ++pendingLoads;
        if (pendingLoads == 2) {
            // Material data in the header is cleared each time results are shown.
            headerView.setMaterialData(null);
            dismissLoading();
            pendingLoads = 0;
            emptyLayout.setVisibility(View.GONE);
            // listState: 1 means images were found, 2 means an empty or failed page, 3 means no
            // network. emoState: 4 means packages were found, 5 means a null or empty package answer, 6
            // means an error. The error branch also catches listState 1 with emoState 6, so a
            // package error hides a list that has images.
            if (listState == 1 && (emoState == 4 || emoState == 5)) {
                headerView.setEmoTitleLayoutVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                deleteKeywordBtn.setVisibility(View.GONE);
            } else if (listState == 2) {//正常的列表为空
                if (emoState == 4) {//正常列表为空,表情包不为空
                    headerView.setEmoTitleLayoutVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    deleteKeywordBtn.setVisibility(View.GONE);
                } else if (emoState == 5) {//正常列表为空,表情包为空
                    headerView.setEmoTitleLayoutVisibility(View.GONE);
                    //为空的集合布局
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyTextView.setVisibility(View.VISIBLE);
                    emptyTextView.setText("没有搜索到 " + s + " 哦！");
                    deleteKeywordBtn.setVisibility(View.VISIBLE);
                }
            } else if (listState == 3 || emoState == 6) {//网络错误
                listView.setVisibility(View.GONE);
                deleteKeywordBtn.setVisibility(View.VISIBLE);
                headerView.setEmoPkgData(null);
                headerView.setEmoTitleLayoutVisibility(View.GONE);
                ToastUtil.showToast(R.string.net_null);
            }
            // Any finished search hides the recent and hot keyword sections. Only showRecentKeywords and
            // showHotSearchWords bring them back.
            recentLayout.setVisibility(View.GONE);
            deleteRecentBtn.setVisibility(View.GONE);
            recentTextView.setVisibility(View.GONE);
            recentKeywordsLayout.setVisibility(View.GONE);
            hotTextView.setVisibility(View.GONE);
            hotKeywordsLayout.setVisibility(View.GONE);
        }
    }


    public static void start(Context context, String defaultKeyword) {
        // The keyword may be null or empty, and the activity then opens in its idle keyword view.
        Intent intent = new Intent(context, EmoPkgSearchActivity.class);
        intent.putExtra("default_keyword", defaultKeyword);
        context.startActivity(intent);
    }

    /**
     * Reports the popup's current image, if there is one, then asks for a level task for the
     * channel. The callback ignores answers after destroy, shows a level-up on success, shows the
     * server's message on failure, and does nothing for a null result.
     */
    private void onShareDone(int shareChannel) {
        if (null != imgPopupWindow && null != imgPopupWindow.getCurrentImg()) {
            StickerOperateRequest.sendOperate(1, imgPopupWindow.getCurrentImg().listid, 1);
        }
        LevelTaskProto.requestLevelTask(shareChannel, new Method.Func1<LevelTaskProto.LevelTaskResult, Void>() {
            @Override
            public Void invoke(LevelTaskProto.LevelTaskResult levelTaskResult) {
                if (isDestroyed()) {
                    return null;
                }
                if (levelTaskResult != null) {
                    if (levelTaskResult.success) {
                        LevelTaskProto.showLevelUp(EmoPkgSearchActivity.this);
                    } else {
                        ToastUtil.showInfo(levelTaskResult.message);
                    }
                }
                return null;
            }
        });
    }

    @Override
    protected int getTitleBarLayoutId() {
        // Supplies the layout that getTitleBarView returns, so the SearchEditTitleBarLayout cast
        // in initViews matches it.
        return R.layout.titlebar_searchedit_layout;
    }


    /**
     * Every accepted call, including later pages, also sends a package search, so each call brings
     * two answers to updateSearchResultView.
     */
    private void searchImages(final String keyword, final int page) {
        // An empty or null keyword clears the field, shows an error and sends nothing.
        if (TextUtils.isEmpty(keyword)) {
            searchEdit.setText("");
            ToastUtil.showError("搜索内容不能为空");
            return;
        }

        // Page 1 shows the loading text and resets paging. Example for later pages: with maxPage 3
        // a request for page 4 only shows the no-more footer and sends nothing.
        if (page == 1) {
            showLoadingText("搜索中...");
            listView.showDataLoadComplete();
            nextPage = 1;
            maxPage = 2;
        } else {
            if (page > maxPage) {
                listView.showDataNoMore();
                return;
            } else {
                listView.showDataLoading();
            }
        }
        // Set only after the checks above, so a rejected request keeps the earlier keyword.
        currentKeyword = keyword;
        searchEmoPkgs(keyword);

        DouTuSearchRequest request = new DouTuSearchRequest(keyword, page);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                DouTuHotImgListRsp rsp = response.getResponse(
                        DouTuSearchRequest.class);
                final int code = response.resultCode;
                if (code >= ResponseCode2.SUCCESS) {
                    // An empty answer on a later page changes no state and leaves listState at its
                    // earlier value.
                    if (null == rsp || null == rsp.list || rsp.list.size() <= 0) {
                        // No hits on a first page: the earlier keyword's stickers go. A later page
                        // without hits leaves the stickers shown.
                        if (page == 1) {
                            listState = 2;
                            adapter.clear();
                        }
                    } else if (null != rsp.list && rsp.list.size() > 0) {
                        listState = 1;
                        // The second argument tells the adapter whether this is the first page,
                        // and the total page count is taken from the answer.
                        adapter.addAll(rsp.list, page == 1);
                        maxPage = rsp.totalPageCount;
                        if (page == 1) {
                            // A new first page scrolls the list back to the top.
                            listView.setSelection(0);
                        }
                        nextPage++;
                        // An open popup gets the grown item list, so paging inside it can go on.
                        if (null != imgPopupWindow && imgPopupWindow.isShowing()) {
                            imgPopupWindow.setImages(adapter.getItems(), true);
                        }
                    }
                } else if (code == ResponseCode2.NETWORK_UNAVAILABLE) {
                    listState = 3;
                } else {
                    listState = 2;
                }
                // Called for every outcome, including an empty later page, so the two-answer count
                // stays paired.
                updateSearchResultView(keyword);
                // Only later pages reset the footer. The page 1 loading text is dismissed in
                // updateSearchResultView.
                if (page > 1) {
                    listView.showDataLoadComplete();
                }
                if (null != imgPopupWindow) {
                    imgPopupWindow.resetLoadingFlag();
                }
                // The cursor is hidden and the keyword is added to history after any answer,
                // successful or not.
                searchEdit.setCursorVisible(false);
                SearchHistoryUtil.addHistory(keyword, "doutu_");
            }
        }, CachePolicy.ONLY_NET, request);

        // The keyboard is hidden 500 ms after the requests are sent.
        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 500);
    }

    private void showFragment(Fragment fragment) {
        // Skips the transaction once the activity is destroyed. commitAllowingStateLoss lets it go
        // through even after the state has been saved.
        if (!isDestroyed()) {
            getSupportFragmentManager().beginTransaction().add(R.id.show_all_emoticon_fl, fragment)
                    .commitAllowingStateLoss();
        }
    }

}
