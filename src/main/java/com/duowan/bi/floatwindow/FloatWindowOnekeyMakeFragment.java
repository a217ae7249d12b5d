/*
 * Takes text from a search box, sends it to the hot-image request and lists the returned images
 * page by page in a floating window. Tapping or previewing an image is handed on to the base
 * fragment. createView binds the views and list footer, initViews creates the adapter and wires
 * the listeners, and initData restores earlier results. A make click sends page 1 through
 * requestPage, whose callback turns the reply into DouTuHotImg items for showResults to put in the
 * adapter. The static fields keep the typed text, the results keyword, paging and a copy of the
 * rows, so a new instance can show the same results again.
 */
package com.duowan.bi.floatwindow;

import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.DouTuHotImgListRsp;
import com.duowan.bi.floatwindow.adapter.FloatWinDoutuAdapter;
import com.duowan.bi.floatwindow.adapter.FloatWinHotDoutuAdapter;
import com.duowan.bi.floatwindow.view.FloatWinDoutuPreviewLayout;
import com.duowan.bi.floatwindow.view.FloatWinWeixinShareTipsView;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.DouTuHotImgRequest;
import com.duowan.bi.proto.DouTuSearchRequest;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.biger.BiBaseListView;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FloatWindowOnekeyMakeFragment extends FloatWindowBaseFragment implements View.OnClickListener {

    private View backButton;
    private View makeButton, clearButton;
    private View emptyView3;
    private BiBaseListView listView;
    private FloatWinWeixinShareTipsView shareTipsView;

    /**
     * Created in initViews; initData, requestPage, showResults and onDestroy all call into it.
     */
    private FloatWinHotDoutuAdapter adapter;

    /**
     * Static copy of every row the adapter holds, rewritten at the end of each showResults and
     * replayed by initData; being static, it outlives this fragment instance.
     */
    public static ArrayList<DouTuHotImg> hotImgs = new ArrayList<>();

    /**
     * Static; written on every edit of the search box and again by requestPage, where the
     * parameter shadows it and this.keyword writes this field. A non-empty value makes initData
     * restore the cached results.
     */
    public static String keyword = null;

    /**
     * Keyword the cached rows belong to: showResults copies pageTitle here, and initData puts it
     * back into pageTitle so load-more and the stale-reply check use the searched text rather than
     * later edits.
     */
    private static String resultsKeyword = null;

    /**
     * Last page shown; requestPage sets 1 for a fresh search and showResults records each page
     * received.
     */
    public static int page = 0;

    /**
     * Page count from the last reply; requestPage refuses any load-more page above it.
     */
    public static int maxPage = 0;

    @Override
    protected void initViews() {
        listView.setAdapter(adapter = new FloatWinHotDoutuAdapter(getActivity(), FloatWindowOnekeyMakeFragment.this));

        backButton.setOnClickListener(this);
        makeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored on every change, so typed text carries into the next instance even if it
                // was never searched.
                keyword = s.toString();
                // Empty text disables the make button and hides the clear button.
                if (TextUtils.isEmpty(s.toString())) {
                    makeButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else {
                    makeButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter takes the same path as a make click when there is text and the button is
                // visible; returning false lets the key event go on to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(searchInput.getText().toString()) && makeButton.getVisibility() == View.VISIBLE) {
                    makeButton.performClick();
                }
                return false;
            }
        });

        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // pageTitle is used instead of the box's current text, so further pages belong to
                // the search already on screen.
                requestPage(pageTitle, page + 1);
            }
        });

        adapter.setItemClickListener(new Method.Func2<DouTuHotImg, File, Void>() {
            @Override
            public Void invoke(DouTuHotImg img, File file) {
                StatisticsUtil2.onEvent("FWEmoticonFromOnekeyEmojiClick");
                onImageSelected(img, file);
                return null;
            }
        });
        adapter.setPreviewListener(new FloatWinDoutuAdapter.OnItemPreviewListener() {
            @Override
            public void cancelPreview() {
                closeWindow();
            }

            @Override
            public void imgPreview(View v, DouTuHotImg img, int position) {
                // The preview is placed at the tapped row's offset within rootView, measured
                // against the root's height plus the top tab height.
                Point offset = FloatWinDoutuPreviewLayout.offsetOf(v, rootView, rootView.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.float_window_top_tab_height));
                showImagePreview(v, img, position, offset.x, offset.y);
            }
        });
    }

    @Override
    protected void initData() {

        // ext_resume comes from newInstance; when it is false and nothing is cached, the keyboard
        // is opened after 500 ms, skipped if the fragment has lost its activity by then.
        boolean resume = getArguments().getBoolean("ext_resume");
        if (!TextUtils.isEmpty(keyword)) {
            pageTitle = resultsKeyword;
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            // clear=true rebuilds the list, and onCreate=true keeps an empty cache from showing
            // the empty view.
            showResults(keyword, hotImgs, page, maxPage, true, true);
        } else if (!resume) {
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null)
                        ViewUtil.showSoftInput(getActivity(), searchInput);
                }
            }, 500);
        }
    }

    @Override
    public void refreshContent() {
        // Drops all cached state so the next initData opens a blank search; maxPage 100 keeps
        // load-more open until a reply sets the real count.
        hotImgs.clear();
        keyword = null;
        resultsKeyword = null;
        page = 1;
        maxPage = 100;
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled as a back-button click and always consumed.
        backButton.performClick();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            refreshActivityState();
            ViewUtil.hideSoftInput(getActivity(), makeButton);

        } else if (v == makeButton) {
            // The search runs only if requestStoragePermission returns true; otherwise nothing on
            // screen changes.
            if (PermissionUtils.requestStoragePermission(getActivity(), 0)) {
                StatisticsUtil2.onEvent("FWOnekeyCreateBtnClick");
                emptyView3.setVisibility(View.GONE);
                // pageTitle marks the current search; the callback drops replies for any other
                // keyword.
                pageTitle = searchInput.getText().toString();
                requestPage(pageTitle, 1);
                ViewUtil.hideSoftInput(getActivity(), makeButton);
            }
        } else if (v == clearButton) {
            searchInput.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter.releaseImages(listView);
    }

    @Override
    protected View[] getPreviewViews() {
        return new View[]{listView};
    }

    @Override
    public void onReload() {
        shareTipsView.refresh();
    }

    public static FloatWindowOnekeyMakeFragment newInstance(boolean show) {
        FloatWindowOnekeyMakeFragment fragment = new FloatWindowOnekeyMakeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ext_resume", show);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Page 1 clears the list and shows the progress bar; later pages show the footer's loading
     * state and stop with no-more once past maxPage. Example: after a reply with totalPageCount 3,
     * pages 2 and 3 are requested, and a load-more for page 4 only shows no-more.
     */
    private void requestPage(final String keyword, final int page) {
        if (TextUtils.isEmpty(keyword)) {
            listView.showDataLoadComplete();
            return;
        }
        if (page == 1) {
            showLoadingBar();//主动刷洗，显示progress
            // The parameter shadows the static field, so this writes the static page.
            this.page = page;
            listView.showDataLoadComplete(); //恢复加载更多按钮
            adapter.clear();
        } else {
            if (page > maxPage) {
                listView.showDataNoMore();//显示没有更多按钮
                return;
            }
            listView.showDataLoading();//显示加载更多按钮
        }
        this.keyword = keyword;
        DouTuHotImgRequest.request(keyword, page, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isFragmentActive()) {
                    // A reply whose keyword no longer matches pageTitle belongs to an older search
                    // and is dropped, but the loading indicator is still hidden below.
                    if (keyword.equals(pageTitle)) {
                        DouTuHotImgListRsp rsp = response.getResponse(DouTuHotImgRequest.class);
                        if (rsp != null && rsp.list != null) {
                            List<DouTuHotImg> data = new ArrayList<>();
                            for (int i = 0; i < rsp.list.size(); i++) {
                                data.add(new DouTuHotImg(rsp.list.get(i)));
                            }
                            // totalPageCount becomes the new maxPage, and only page 1 replaces the
                            // rows instead of appending.
                            showResults(keyword, data, page, rsp.totalPageCount, page == 1, false);
                        }
                    }
                    hideLoading();
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.float_window_onekey_make_fragment, null);

        backButton = rootView.findViewById(R.id.btn_back);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.fw_search_content_layout);
        makeButton = rootView.findViewById(R.id.btn_make_doutu);
        clearButton = rootView.findViewById(R.id.btn_clear_content);
        emptyView3 = rootView.findViewById(R.id.fw_empty_tv);
        searchInput = (EditText) rootView.findViewById(R.id.search_content_input_et);
        listView = (BiBaseListView) rootView.findViewById(R.id.fw_doutu_onekey_make_lv);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_pb);
        shareTipsView = (FloatWinWeixinShareTipsView) rootView.findViewById(R.id.weixin_share_tips_view);
        // Gives the keyboard a search action; the Enter key is caught by the key listener set in
        // initViews.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.requestFocus();

        BiListViewFooter footer = new BiListViewFooter(getActivity());
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);
        notifyActivityRefresh();
        return rootView;
    }

    /**
     * Records paging and the results keyword, appends or replaces rows, then mirrors the adapter
     * into hotImgs. Empty data on page 1 clears the list; empty data on a later page leaves it as
     * it is.
     */
    private void showResults(String keyword, List<DouTuHotImg> data, int page, int maxPage, boolean clear, boolean onCreate) {
        FloatWindowOnekeyMakeFragment.page = page;
        FloatWindowOnekeyMakeFragment.maxPage = maxPage;
        resultsKeyword = pageTitle;
        adapter.setKeyword(keyword);
        if (data != null && data.size() > 0) {
            adapter.addAll(data, clear);
        } else if (page == 1) {
            adapter.clear();
        }
        listView.showDataLoadComplete();
        // Shown whenever a reply leaves the adapter empty, on any page; restores from the cache
        // skip it.
        if (adapter.getCount() == 0 && !onCreate) {
            emptyView3.setVisibility(View.VISIBLE);
        }
        // The cache is rebuilt from the adapter, so it holds all pages loaded so far, not just
        // this reply.
        hotImgs.clear();
        hotImgs.addAll(adapter.getItems());
    }

    @Override
    public void setContentVisible(boolean shouldHide) {
        // contentLayout stays null until createView runs, so a call before that does nothing.
        if (contentLayout != null)
            contentLayout.setVisibility(shouldHide ? View.GONE : View.VISIBLE);
    }
}
