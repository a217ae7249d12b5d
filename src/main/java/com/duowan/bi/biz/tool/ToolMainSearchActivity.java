/*
 * Runs a search screen that first shows hot keywords fetched from the network and recent keywords
 * read from local history, then shows paged results in a two-column staggered grid. The search
 * button, the title bar's right text, the Enter or Search key, and taps on keyword chips all call
 * search with page 1. The load-more callback calls search with currentPage + 1. search saves the
 * keyword to a history scoped by the from value, sends the request, and replaces or appends
 * adapter data in the response callback. searchKeyword, currentPage and totalPageCount are shared
 * between those calls. Clearing the edit box brings back the keyword panel and reloads both
 * keyword lists.
 */
package com.duowan.bi.biz.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.tool.adapter.ToolMainSearchAdapter;
import com.duowan.bi.entity.HotKeywordsBean;
import com.duowan.bi.entity.HotKeywordsRsp;
import com.duowan.bi.entity.SearchRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.HotKeywordsRequest;
import com.duowan.bi.proto.SearchRequest;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.SearchHistoryUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.tool.AutoNextLineLinearLayout;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ConfirmDialog2;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.titlebar.SearchEditTitleBarLayout;
import com.funbox.lang.wup.CachePolicy;
import com.duowan.bi.utils.AppContextHolder;
import com.dralavo.commonutil.util.LogUtil;
import com.dralavo.commonutil.util.ViewUtil;

import java.util.ArrayList;

/**
 * 搜索结果页
 */

public class ToolMainSearchActivity extends BaseActivity implements View.OnClickListener, SearchEditTitleBarLayout.ISearchEditChangeListener {
	//搜索关键词
	private String searchKeyword;
	/**
	 * Current page is 1-based and only advances after a successful response, so a failed load-more
	 * retries the same page next time.
	 */
	private int currentPage = 1;
	/**
	 * Starts at 2 so that page 2 is allowed before any response has arrived; each successful
	 * response overwrites it with the server's total.
	 */
	private int totalPageCount = 2;
	private ToolMainSearchAdapter adapter;
	private RecyclerView recyclerView;
	private BiContentErrorRefreshView errorRefreshView;
	private TextView emptyTextView;
	private EditText searchEdit;
	private ImageView searchBtn;
	private SearchEditTitleBarLayout titleBar;
	private ScrollView textLayout;
	private RelativeLayout recentLayout;
	private LinearLayout recentKeywordsLayout;
	private LinearLayout hotLayout;
	private AutoNextLineLinearLayout hotKeywordsLayout;
	//搜索来源
	private int from = 0;
	private ArrayList<String> recentKeywords = new ArrayList();

	/**
	 * Puts both the keyword and the source into extras; initData reads only "ext_from".
	 */
	public static void start(Context context, String keyword, int from) {
		Intent intent = new Intent(context, ToolMainSearchActivity.class);
		intent.putExtra("ext_keyword", keyword);
		intent.putExtra("ext_from", from);
		context.startActivity(intent);
	}

	@Override
	public int getPageId() {
		return 0;
	}

	@Override
	public boolean initViews() {
		setContentView(R.layout.tool_main_search_activity);
		recyclerView = (RecyclerView) findViewById(R.id.search_brv);
		errorRefreshView = (BiContentErrorRefreshView) findViewById(R.id.net_null_refresh);
		emptyTextView = (TextView) findViewById(R.id.search_empty_tv);
		recentKeywordsLayout = (LinearLayout) findViewById(R.id.kw_auto_next_line_layout);
		recentLayout = (RelativeLayout) findViewById(R.id.recent_text_layout);
		hotKeywordsLayout = (AutoNextLineLinearLayout) findViewById(R.id.hot_auto_next_line_layout);
		textLayout = (ScrollView) findViewById(R.id.text_layout);
		hotLayout = (LinearLayout) findViewById(R.id.hot_text_layout);
		titleBar = (SearchEditTitleBarLayout) getTitleBarView();
		titleBar.setBackViewVisibility(View.VISIBLE);
		titleBar.setRightTextViewVisibility(View.VISIBLE);
		titleBar.rightTextView().setText("搜索");
		titleBar.rightTextView().setOnClickListener(this);

		searchEdit = titleBar.getSearchEdit();
		searchBtn = titleBar.getSearchBtn();
		adapter = new ToolMainSearchAdapter(this, 1);
		recyclerView.setAdapter(adapter);
		int width = ScreenUtil.dip2px(AppContextHolder.getAppContext(), 5.0F);
		adapter.setItemSpacing(width, width);
		// The span count must match the 2 columns passed to the StaggeredGridLayoutManager below
		// (orientation 1 is vertical).
		adapter.setSpanCount(2);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, 1));
		// Opening the keyboard is delayed 500 ms so the views are laid out before the soft input
		// is requested.
		recyclerView.postDelayed(new Runnable() {
			public void run() {
				ViewUtil.showSoftInput(ToolMainSearchActivity.this, ToolMainSearchActivity.this.recyclerView);
			}
		}, 500L);
		return true;
	}

	@Override
	protected int getTitleBarLayoutId() {
		return R.layout.titlebar_searchedit_layout;
	}

	@Override
	public void initData() {
		from = getIntent().getIntExtra("ext_from", 0);
		loadHotKeywords();
		loadRecentKeywords();
	}

	@Override
	public void bindListeners() {
		titleBar.setSearchEditChangeListener(this);
		searchBtn.setOnClickListener(this);
		errorRefreshView.setOnClickListener(this);
		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			public void onLoadMoreRequested() {
				// Load-more reuses the last searched keyword, not whatever is currently typed in
				// the edit box.
				search(searchKeyword, currentPage + 1);
			}
		}, recyclerView);
	}

	@Override
	public void onEditChanged(CharSequence charSequence, int start, int before, int count) {
	}

	@Override
	public void beforeEditChanged(CharSequence charSequence, int start, int count, int after) {
	}

	@Override
	public void afterEditChanged(Editable editable) {
		// Only an empty or whitespace-only box triggers this; loadRecentKeywords also hides the
		// results, error and empty views.
		if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
			showTextLayout();
			loadHotKeywords();
			loadRecentKeywords();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bi_titlebar_right_tv:
				search(searchEdit.getText().toString().trim(), 1);
				StatisticsUtil2.onEvent(this, "EmojiPackageSearchBtnClick");
				break;

			case R.id.btn_del_recent_kw:
				showClearHistoryDialog();
				break;

			case R.id.search_iv:
				search(searchEdit.getText().toString().trim(), 1);
				StatisticsUtil2.onEvent(this, "EmojiPackageSearchBtnClick");
				break;

			case R.id.net_null_refresh:
				// Retrying from the error view repeats page 1 of the last keyword.
				search(searchKeyword, 1);
				break;

			default:
				break;
		}

	}

	private void showTextLayout() {
		textLayout.setVisibility(View.VISIBLE);
	}

	private void hideTextLayout() {
		textLayout.setVisibility(View.GONE);
	}

	private void showErrorView() {
		errorRefreshView.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.GONE);
	}

	private void showSearchResults() {
		errorRefreshView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		emptyTextView.setVisibility(View.GONE);
	}

	private void showNoResult(String text) {
		emptyTextView.setText((new StringBuilder()).append("\u6CA1\u6709\u641C\u7D22\u5230 \"").append(text).append("\"").toString());
		emptyTextView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyView() {
		emptyTextView.setVisibility(View.GONE);
	}

	private void search(final String keyword, final int page) {

		// Blank keywords are rejected only for page 1; later pages rely on searchKeyword already
		// holding a non-blank value.
		if (page == 1 && (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim()))) {
			return;
		}
		StatisticsUtil.onEvent("MaterialPageSearchClick", keyword);
		searchKeyword = keyword;
		// History is saved on every call, including load-more pages and the page-past-the-end case
		// below.
		SearchHistoryUtil.saveKeyword(keyword, String.valueOf(from));
		if (page == 1) {
			showLoading();
			adapter.loadMoreComplete();
		} else if (page > totalPageCount) {
			adapter.loadMoreEnd();
			return;
		}
		ViewUtil.hideSoftInput(this, searchEdit);
		hideEmptyView();
		SearchRequest request = new SearchRequest(keyword, page);
		sendRequest(new ProtoCallback2() {
					public void onResponse(ProtoResponse response) {
						// The response can arrive after the activity is gone, so no views are
						// touched in that case.
						if (ToolMainSearchActivity.this.isDestroyed()) {
							return;
						}
						adapter.loadMoreComplete();
						SearchRsp rsp = response.getResponse(com.duowan.bi.proto.SearchRequest.class);
						if (response.resultCode >= 0 && rsp != null) {
							totalPageCount = rsp.totalPageCount;
							showSearchResults();
							if (page == 1) {
								// Page 1 replaces the list, and later pages append to it.
								adapter.setNewData(rsp.list);
							} else {
								adapter.addData(rsp.list);
							}
							currentPage = page;
							// The results view is shown first, so an empty list shows the
							// no-result text in addition to the empty grid.
							if (adapter.getItemCount() == 0) {
								showNoResult(keyword);
							}
						} else {
							ToastUtil.showToast(R.string.net_null);
							showErrorView();
						}
						// Loading is dismissed and the keyword panel is hidden on both the success
						// path and the failure path.
						dismissLoading();
						hideTextLayout();
					}
				}, CachePolicy.ONLY_NET, request);
	}

	private void loadHotKeywords() {
		sendRequest(new ProtoCallback2() {
					public void onResponse(ProtoResponse response) {
						if (ToolMainSearchActivity.this.isDestroyed()) {
							return;
						}
						HotKeywordsRsp rsp = response.getResponse(com.duowan.bi.proto.HotKeywordsRequest.class);
						// The whole chain down to detail must be non-null, because showHotKeywords
						// iterates detail directly.
						if (response.resultCode >= 0 && rsp != null && rsp.list != null && rsp.list.detail != null) {
							showHotKeywords(rsp.list);
						} else {
							// When loading fails, the hot section is hidden entirely instead of
							// keeping stale chips.
							hotLayout.setVisibility(View.GONE);
							LogUtil.log((new StringBuilder()).append("\u52A0\u8F7D\u70ED\u641C\u5931\u8D25:").append(response.resultCode).toString());
						}
					}
				}, new HotKeywordsRequest());
	}

	private void showHotKeywords(HotKeywordsBean bean) {
		hotLayout.setVisibility(View.VISIBLE);
		// Old chips are removed first, because this runs again every time the edit box is cleared.
		hotKeywordsLayout.removeAllViews();
		ArrayList<String> hotList = bean.detail;
		for (int i = 0; i < hotList.size(); i++) {
			String keyword = hotList.get(i);
			TextView textView = new TextView(this);
			textView.setText(keyword);
			textView.setTextColor(-14277082);
			textView.setTextSize(14F);
			textView.setBackgroundResource(R.drawable.hot_keywords_bg);
			textView.setPadding(DensityUtil.dip2px(this, 10D), DensityUtil.dip2px(this, 8D), DensityUtil.dip2px(this, 10D), DensityUtil.dip2px(this, 8D));
			textView.setGravity(Gravity.CENTER);
			hotKeywordsLayout.addView(textView);
			// A null entry still gets a chip but no click listener.
			if (keyword != null) {
				final String text = keyword.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5)]", "");
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						searchEdit.setText(text);
						searchEdit.setSelection(text.length());
						search(text, 1);
					}
				});
			}
		}

	}

	public void loadRecentKeywords() {
		errorRefreshView.setVisibility(View.GONE);
		recyclerView.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.GONE);
		// History is stored per source, keyed by the from value as a string, so each entry point
		// has its own list.
		recentKeywords = SearchHistoryUtil.getKeywords(String.valueOf(from));
		// Every call installs a new key listener, which replaces the previous one.
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP triggers a search, so one key press fires a single search instead
				// of one on down and one on up. Returning false lets the event continue to other
				// handlers.
				if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
					search(searchEdit.getText().toString().trim(), 1);
					StatisticsUtil2.onEvent(ToolMainSearchActivity.this, "materialsearchbtnclick");
				}
				return false;
			}
		});
		if (recentKeywords != null && recentKeywords.size() > 0) {
			recentLayout.setVisibility(View.VISIBLE);
			recentKeywordsLayout.removeAllViews();
			for (int i = 0; i < recentKeywords.size(); i++) {
				TextView textView = new TextView(this);
				final String keyword = recentKeywords.get(i);
				textView.setText(keyword);
				textView.setTextColor(-14277082);
				textView.setTextSize(14F);
				textView.setPadding(DensityUtil.dip2px(this, 10D), DensityUtil.dip2px(this, 8D), DensityUtil.dip2px(this, 10D), DensityUtil.dip2px(this, 8D));
				textView.setGravity(Gravity.LEFT);
				textView.setBackgroundResource(R.drawable.vertical_keywords_bg);
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						searchEdit.setText(keyword);
						searchEdit.setSelection(keyword.length());
						search(keyword, 1);
					}
				});
				// Inserting at index i keeps the chips in the same order as the stored list.
				recentKeywordsLayout.addView(textView, i);
			}

		} else {
			recentLayout.setVisibility(View.GONE);
		}
	}

	private void showClearHistoryDialog() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this);
		dialog.setMessage("\u662F\u5426\u6E05\u7A7A\u6240\u6709\u7684\u6700\u8FD1\u641C\u7D22\u8BB0\u5F55?").setCancelText("\u53D6\u6D88").setConfirmText("\u786E\u5B9A").setOnButtonClickListener(new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog1, int which) {
						// Button index 1 is treated as confirm. It clears the views, the in-memory
						// list and the stored history for the same from key, and the dialog is
						// dismissed for either button.
						if (which == 1) {
							recentLayout.setVisibility(View.GONE);
							recentKeywordsLayout.removeAllViews();
							recentKeywords.clear();
							SearchHistoryUtil.clearKeywords(String.valueOf(from));
						}
						dialog.dismiss();
					}
				}).show();
	}
}
