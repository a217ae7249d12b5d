/*
 * Runs a keyword image search in a floating window and lists results page by page, handing taps
 * and previews on to the base fragment. createView binds the views and list footer, initViews
 * wires the buttons, text box and load-more, and initData creates the adapter and restores earlier
 * results. A search click sends page 1 through requestPage to DouTuSearchRequest.searchDouTu. The
 * callback checks the result code and passes items to showResults, which fills the adapter. Static
 * fields keep the typed text, results keyword, paging and a copy of the rows, so another instance
 * can show the same search again.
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
import com.duowan.bi.floatwindow.view.FloatWinDoutuPreviewLayout;
import com.duowan.bi.floatwindow.view.FloatWinWeixinShareTipsView;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.DouTuSearchRequest;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.biger.BiBaseListView;
import com.dralavo.commonutil.util.Method;
import com.dralavo.commonutil.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FloatWindowSearchFragment extends FloatWindowBaseFragment implements View.OnClickListener {

    private View backButton;
    private View searchButton, clearButton;
    private View emptyView4;
    private BiBaseListView listView;
    private FloatWinWeixinShareTipsView shareTipsView;

    /**
     * Created in initData; requestPage and showResults both call into it.
     */
    private FloatWinDoutuAdapter adapter;

    /**
     * Static mirror of the adapter's rows, rewritten at the end of each showResults and replayed
     * by initData, so it outlives this fragment instance.
     */
    public static ArrayList<DouTuHotImg> hotImgs = new ArrayList<>();

    /**
     * Written on every edit of the search box and by requestPage, where this.keyword writes this
     * static field past the shadowing parameter; a non-empty value makes initData restore the
     * cache.
     */
    public static String keyword = null;

    /**
     * Keyword the cached rows were fetched for; initData copies it back into pageTitle so
     * load-more and the stale-reply check keep using it.
     */
    private static String resultsKeyword = null;

    /**
     * Defaults to page 1 of 2; showResults and refreshContent overwrite both values.
     */
    public static int page = 1;

    public static int maxPage = 2;

    @Override
    protected void initViews() {
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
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
                // Saved on every change, so even unsearched text carries into the next instance.
                keyword = s.toString();
                // Empty text disables the search button and hides the clear button.
                if (TextUtils.isEmpty(s.toString())) {
                    searchButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                } else {
                    searchButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter with text and a visible search button runs a search; returning false
                // passes the key event on to default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(searchInput.getText().toString()) && searchButton.getVisibility() == View.VISIBLE) {
                    searchButton.performClick();
                }
                return false;
            }
        });

        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The footer switches to loading before requestPage runs; requestPage may then
                // replace this with done or no-more.
                listView.showDataLoading();
                // pageTitle keeps further pages tied to the search on screen, not to later edits
                // of the box.
                requestPage(pageTitle, page + 1);
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new FloatWinDoutuAdapter(getActivity(), FloatWindowSearchFragment.this);
        listView.setAdapter(adapter);
        adapter.setItemClickListener(new Method.Func2<DouTuHotImg, File, Void>() {
            @Override
            public Void invoke(DouTuHotImg img, File file) {
                StatisticsUtil2.onEvent("FWEmoticonFromSearchEmojiClick");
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
                // The preview is placed at the tapped row's offset within rootView, using the
                // root's measured height plus the top tab height.
                Point offset = FloatWinDoutuPreviewLayout.offsetOf(v, rootView, rootView.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.float_window_top_tab_height));
                showImagePreview(v, img, position, offset.x, offset.y);
            }
        });

        // ext_resume comes from newInstance; with it false and nothing cached, the keyboard opens
        // after 500 ms unless the fragment has lost its activity.
        boolean resume = getArguments().getBoolean("ext_resume");
        if (!TextUtils.isEmpty(keyword)) {
            pageTitle = resultsKeyword;
            searchInput.setText(keyword);
            searchInput.setSelection(keyword.length());
            // clear=true rebuilds the list and onCreate=true keeps an empty cache from showing the
            // empty view.
            showResults(hotImgs, page, maxPage, true, true);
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
        // Clears every cached value so the next initData shows a blank search; maxPage 100 leaves
        // load-more open until a reply gives the real count.
        keyword = null;
        resultsKeyword = null;
        hotImgs.clear();
        page = 1;
        maxPage = 100;
    }

    @Override
    public boolean onBackPressed() {
        // Back acts as a back-button click and is always consumed.
        backButton.performClick();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            refreshActivityState();
            ViewUtil.hideSoftInput(getActivity(), searchButton);

        } else if (v == searchButton) {
            // Hides an empty view left by the previous search before the new request.
            emptyView4.setVisibility(View.GONE);
            pageTitle = searchInput.getText().toString();
            requestPage(pageTitle, 1);
            ViewUtil.hideSoftInput(getActivity(), searchButton);

        } else if (v == clearButton) {
            searchInput.setText("");
        }
    }

    @Override
    protected View[] getPreviewViews() {
        return new View[]{listView};
    }

    @Override
    public void onReload() {
        shareTipsView.refresh();
    }

    public static FloatWindowSearchFragment newInstance(boolean show) {
        FloatWindowSearchFragment fragment = new FloatWindowSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ext_resume", show);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * An empty keyword ends with the footer's done state; a page above maxPage ends with no-more.
     * Page 1 clears the list and shows the progress bar, later pages show the footer's loading
     * state. Example: after totalPageCount 4, pages 2 to 4 are requested, and page 5 only shows
     * no-more.
     */
    private void requestPage(final String keyword, final int page) {

        if (TextUtils.isEmpty(keyword)) {
            listView.showDataLoadComplete();
            return;
        }
        if (page > maxPage) {
            listView.showDataNoMore();
            return;
        }
        if (page == 1) {
            showLoadingBar();//主动刷新，显示progress
            listView.showDataLoadComplete();
            adapter.clear();
            // The parameter shadows the static field, so this writes the static page.
            this.page = page;
        } else {
            listView.showDataLoading();//显示加载更多按钮
        }
        this.keyword = keyword;
        DouTuSearchRequest.searchDouTu(keyword, page, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isFragmentActive()) {
                    // Replies whose keyword differs from pageTitle belong to an older search and
                    // are dropped; the loading indicator is still hidden below.
                    if (keyword.equals(pageTitle)) {
                        DouTuHotImgListRsp rsp = response.getResponse(DouTuSearchRequest.class);
                        if (response.resultCode == ResponseCode2.SUCCESS) {
                            if (rsp != null) {
                                List<DouTuHotImg> tabs = rsp.list;
                                if (tabs != null && tabs.size() > 0) {
                                    List<DouTuHotImg> data = new ArrayList<>();
                                    for (int i = 0; i < rsp.list.size(); i++) {
                                        data.add(new DouTuHotImg(rsp.list.get(i)));
                                    }
                                    // totalPageCount becomes maxPage, and only page 1 replaces the
                                    // rows instead of appending.
                                    showResults(data, page, rsp.totalPageCount, page == 1, false);
                                } else if (page == 1) {
                                    // An empty first page clears the list, shows the empty view
                                    // and resets paging to page 1 of 2.
                                    showResults(null, 1, 2, true, false);
                                } else {
                                    // An empty later page ends paging and leaves the rows already
                                    // shown.
                                    listView.showDataNoMore();
                                }
                            } else {
                                // A success code without a parsed body is treated like an empty
                                // first page, even when a later page was asked for.
                                showResults(null, 1, 2, true, false);
                            }
                        } else {
                            // A failed result code only shows a toast; rows and paging stay as
                            // they were.
                            ToastUtil.show("搜索失败，请重试");
                        }
                    }
                    hideLoading();
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.float_window_search_fragment, null);

        backButton = rootView.findViewById(R.id.btn_back);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.fw_search_content_layout);
        searchButton = rootView.findViewById(R.id.btn_start_search);
        clearButton = rootView.findViewById(R.id.btn_clear_content);
        emptyView4 = rootView.findViewById(R.id.fw_empty_tv);
        searchInput = (EditText) rootView.findViewById(R.id.search_content_input_et);
        listView = (BiBaseListView) rootView.findViewById(R.id.fw_doutu_search_lv);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_pb);
        shareTipsView = (FloatWinWeixinShareTipsView) rootView.findViewById(R.id.weixin_share_tips_view);
        // Gives the keyboard a search action; the key listener from initViews handles Enter.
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
     * into hotImgs. Empty data on page 1 clears the list; on a later page the list is kept.
     */
    private void showResults(List<DouTuHotImg> data, int page, int maxPage, boolean clear, boolean onCreate) {
        FloatWindowSearchFragment.page = page;
        FloatWindowSearchFragment.maxPage = maxPage;
        resultsKeyword = pageTitle;
        if (data != null && data.size() > 0) {
            adapter.addAll(data, clear);
        } else if (page == 1) {
            adapter.clear();
        }
        listView.showDataLoadComplete();
        // Unlike a later empty page, only an empty first page from a reply shows the empty view;
        // restores skip it.
        if (page == 1 && adapter.getCount() == 0 && !onCreate) {
            emptyView4.setVisibility(View.VISIBLE);
        }
        // Rebuilt from the adapter, so the cache holds every page loaded so far.
        hotImgs.clear();
        hotImgs.addAll(adapter.getItems());
    }

}
