/*
 * Shows emoticon image sets grouped by category in one list, with a horizontal strip of category
 * tabs kept in step with it. initData fetches the categories, buildDisplayItems flattens them into
 * header rows and rows of four sets, and buildHeaderTabs makes one tab per category, tagged with
 * its index. Tapping a tab scrolls the list to that category's header. When the user scrolls the
 * list, the listener walks back to the nearest header, then selects and centers its tab.
 * selectedSortIndex is the state both directions share, and the scroll listener compares against
 * it so it restyles tabs only when the category changes.
 */
package com.duowan.bi.doutu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.bean.DouTuDisplayItem;
import com.duowan.bi.ebevent.CloseActivityEvent;
import com.duowan.bi.entity.DouTuHotImgSet;
import com.duowan.bi.entity.DouTuHotImgSort;
import com.duowan.bi.entity.DouTuHotImgSortRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.HotImgSortRequest;
import com.duowan.bi.utils.DensityUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.BiContentErrorRefreshView;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.view.titlebar.SearchEditTitleBarLayout;
import com.duowan.biger.BiBaseListView;
import com.duowan.biger.BiOnScrollListener;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DouTuImgSortActivity extends BaseActivity implements View.OnClickListener {
    private BiBaseListView listView;
    private BiContentErrorRefreshView errorRefreshView;
    private ImgSetAdapter adapter;

    private HorizontalScrollView headerScrollView;
    private LinearLayout headerLayout;
    private SearchEditTitleBarLayout titleBarLayout;
    private EditText searchEdit;
    private View searchBtn;

    /**
     * Index of the highlighted category tab. Tab taps and the scroll listener both write it, and
     * it resets to 0 when the list rests exactly at its top.
     */
    private int selectedSortIndex = 0;
    public static void start(Context context) {
        context.startActivity(new Intent(context, DouTuImgSortActivity.class));
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.doutu_hot_img_sort_activity);

        // Registered here and unregistered in onDestroy; while registered, a CloseActivityEvent
        // posted on the bus finishes this screen.
        EventBus.getDefault().register(this);

        setTitleText("表情分类");

        listView = (BiBaseListView) findViewById(R.id.doutu_sort_lv);
        errorRefreshView = (BiContentErrorRefreshView) findViewById(R.id.doutu_content_error_refresh);
        // The footer is also the load-state displayer; the list has no paging, so once the
        // categories arrive the footer is simply set to no-more.
        BiListViewFooter footer = new BiListViewFooter(this);
        listView.addFooterView(footer);
        listView.setDataLoadDisplayer(footer);

        headerScrollView = (HorizontalScrollView) findViewById(R.id.sort_header_lv);
        headerLayout = (LinearLayout) findViewById(R.id.sort_header_ll);

        adapter = new ImgSetAdapter(this);
        listView.setAdapter(adapter);

        titleBarLayout = (SearchEditTitleBarLayout) getTitleBarView();
        titleBarLayout.setBackViewVisibility(View.VISIBLE);
        titleBarLayout.setRightTextViewVisibility(View.VISIBLE);
        titleBarLayout.rightTextView().setText("搜索");
        titleBarLayout.rightTextView().setOnClickListener(this);

        titleBarLayout.setSearchHint("搜索表情");
        searchEdit = titleBarLayout.getSearchEdit();
        searchBtn = titleBarLayout.getSearchBtn();

        // The search field is made unfocusable so a tap fires its click listener, which opens the
        // search screen, instead of bringing up the keyboard here.
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        return true;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return R.layout.titlebar_searchedit_layout;
    }

    @Override
    public void bindListeners() {
        searchEdit.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // Retrying re-runs the whole category request, which hides the error view again once data
        // arrives.
        errorRefreshView.setOnClickRefreshListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initData();
            }
        });

        listView.setBiOnScrollListener(new BiOnScrollListener() {
            // Only a drag by the user sets this, and it is cleared when the list settles, so a
            // smooth scroll started by a tab tap from an idle list does not move the tab
            // selection.
            boolean isScrolling = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int i, int i1, int i2) {
                if (isScrolling) {
                    View firstItem = listView.getChildAt(0);
                    // Any position except the list resting exactly at its top counts as scrolled;
                    // the top case falls to the else branch, which selects the first tab.
                    if (i != 0 || firstItem == null || firstItem.getTop() != 0) {
                        // The row in the middle of the viewport decides the category: first
                        // visible 10 with 6 visible rows gives mid 13, and the loop walks back
                        // from row 13 to the closest header row. If mid lands on the footer past
                        // the last item, the loop never runs and the selection is left as is.
                        int mid = i + i1 / 2;
                        List<DouTuDisplayItem> items = adapter.getItems();
                        int index = -1;
                        // walk back from the middle row to the nearest sort header (type 1)
                        for (int j = mid; j < items.size() && j >= 0; j--) {
                            DouTuDisplayItem item = items.get(j);
                            if (item.type != 1) {
                                continue;
                            }
                            // index stays -1 when the nearest header is already selected, so the
                            // tab strip is only scrolled and restyled on a change of category.
                            if (item.sortIndex != selectedSortIndex) {
                                selectedSortIndex = item.sortIndex;
                                index = item.sortIndex;
                            }
                            break;
                        }
                        if (index != -1) {
                            LogUtil.debug("mid: " + mid + "; index: " + index);

                            View headerItem = headerLayout.getChildAt(index);
                            if (headerItem != null) {
                                int screenW = DensityUtil.getScreenWidth(DouTuImgSortActivity.this);
                                // Centers the tab in the strip. With a 1080 px screen and a 200 px
                                // tab at left 1500, (1080 - 200) / 2 is 440, so the strip scrolls
                                // to 1060 and the tab starts at 440. Tabs too near the start just
                                // reset the strip to 0.
                                if (headerItem.getLeft() > (screenW - headerItem.getWidth()) / 2)
                                    headerScrollView.scrollTo(headerItem.getLeft() - (screenW - headerItem.getWidth()) / 2, 0);
                                else
                                    headerScrollView.scrollTo(0, 0);
                                updateTabSelection(index);
                            }
                        }
                    } else {
                        if (selectedSortIndex != 0) {
                            selectedSortIndex = 0;
                            updateTabSelection(selectedSortIndex);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void initData() {
        // With CACHE_NET, a cached reply can be followed by the network's, so each successful
        // reply rebuilds the list and tabs from scratch rather than adding to them.
        showLoading();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                dismissLoading();
                DouTuHotImgSortRsp rsp = response.getResponse(HotImgSortRequest.class);
                if (rsp != null && rsp.size() > 0) {
                    showErrorView(false);
                    adapter.addAll(buildDisplayItems(rsp), true);

                    buildHeaderTabs(rsp);
                    listView.showDataNoMore();
                } else if (response.resultCode == ResponseCode2.NETWORK_ERROR) {
                    if (DataFrom.Net == response.dataFrom) {
                        ToastUtil.showToast(R.string.net_null);
                    }
                    if (adapter != null && adapter.getCount() <= 0) {
                        showErrorView(true);
                    }
                }
            }
        }, CachePolicy.CACHE_NET, new HotImgSortRequest());
    }

    /**
     * The error view and the list are mutually exclusive: one is VISIBLE while the other is GONE.
     */
    private void showErrorView(boolean show) {
        errorRefreshView.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The title bar's right text, the search field and the search icon all lead to the same
        // search screen and statistics event.
        switch (view.getId()) {
            case R.id.bi_titlebar_right_tv:
            case R.id.keyword_et:
            case R.id.search_iv:
                EmoPkgSearchActivity.start(this, null);
                StatisticsUtil2.onEvent(this, "dtCategoryPageSearchClick");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(CloseActivityEvent closeEvent) {
        if (closeEvent != null) {
            finish();
        }
    }

    /**
     * Restyles every tab: bold with an underline for index, plain with a hidden underline
     * otherwise. An index past the last tab leaves all tabs unselected.
     */
    private void updateTabSelection(int index) {
        for (int i = 0; i < headerLayout.getChildCount(); i++) {
            View childItem = headerLayout.getChildAt(i);
            TextView nameTv = (TextView) childItem.findViewById(R.id.sort_name_tv);
            View nameUnderline = childItem.findViewById(R.id.sort_name_underline);
            if (i == index) {
                nameTv.setTextColor(getResources().getColor(R.color.titleBarTabSelectColor));
                nameTv.setTypeface(null, Typeface.BOLD);
                nameUnderline.setVisibility(View.VISIBLE);
            } else {
                nameTv.setTextColor(getResources().getColor(R.color.titleBarTabUnSelectColor));
                nameTv.setTypeface(null, Typeface.NORMAL);
                nameUnderline.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Finds the first header row whose sortIndex matches; with no match pos stays 0 and the list
     * scrolls to the top. The list has a footer but no header views, so adapter positions equal
     * list positions.
     */
    public void scrollListToSort(int index) {
        int pos = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItems().get(i).type == 1 &&
                    adapter.getItems().get(i).sortIndex == index) {
                pos = i;
                break;
            }
        }

        listView.smoothScrollToPositionFromTop(pos, 0);
    }

    /**
     * Clears and rebuilds the tabs on every call, so a second reply under the cache policy does
     * not duplicate them; tab 0 starts selected.
     */
    private void buildHeaderTabs(DouTuHotImgSortRsp rsp) {
        if (rsp != null) {
            headerLayout.removeAllViews();
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag set when the tab was inflated is its category index, the same value
                    // header rows carry in sortIndex, which links a tab to its list section.
                    int selectIndex = (Integer) view.getTag();
                    selectedSortIndex = selectIndex;
                    scrollListToSort(selectIndex);
                    updateTabSelection(selectIndex);
                    scrollHeaderToIndex(selectIndex);
                }
            };
            for (int i = 0; i < rsp.size(); i++) {
                View childItem = LayoutInflater.from(this).inflate(R.layout.doutu_img_sort_header_list_item_layout, headerLayout, false);
                childItem.setTag(i);
                TextView nameTv = (TextView) childItem.findViewById(R.id.sort_name_tv);
                View nameUnderline = childItem.findViewById(R.id.sort_name_underline);

                childItem.setOnClickListener(listener);

                if (i == 0) {
                    nameTv.setTextColor(getResources().getColor(R.color.titleBarTabSelectColor));
                    nameTv.setTypeface(null, Typeface.BOLD);
                    nameUnderline.setVisibility(View.VISIBLE);
                } else {
                    nameTv.setTextColor(getResources().getColor(R.color.titleBarTabUnSelectColor));
                    nameTv.setTypeface(null, Typeface.NORMAL);
                    nameUnderline.setVisibility(View.INVISIBLE);
                }
                nameTv.setText(rsp.get(i).name);
                headerLayout.addView(childItem);
            }
        }
    }

    // type 1 is a sort header row, type 2 a row of up to four image sets
    private List<DouTuDisplayItem> buildDisplayItems(List<DouTuHotImgSort> sortList) {
        List<DouTuDisplayItem> displayItemList = new ArrayList<>();
        if (sortList != null && sortList.size() > 0) {
            for (int i = 0; i < sortList.size(); i++) {
                DouTuHotImgSort sort = sortList.get(i);
                DouTuDisplayItem headerDisplayItem = new DouTuDisplayItem();
                headerDisplayItem.sortIndex = i;
                headerDisplayItem.name = sort.name;
                headerDisplayItem.type = 1;
                displayItemList.add(headerDisplayItem);

                ArrayList<DouTuHotImgSet> setList = sort.convertToHotImgSets();
                // A category's sets are split into rows of four: 10 sets give ceil(10 / 4.0) = 3
                // rows holding 4, 4 and 2 sets. A category with no sets still gets its header row
                // but no set rows.
                double pageSize = 4;
                int totalPages = (int) Math.ceil(setList.size() / pageSize);
                for (int j = 0; j < totalPages; j++) {
                    List<DouTuHotImgSet> pageSetList = getSetPage(setList, j);
                    if (pageSetList != null && pageSetList.size() > 0) {
                        DouTuHotImgSet set1 = null;
                        DouTuHotImgSet set2 = null;
                        DouTuHotImgSet set3 = null;
                        DouTuHotImgSet set4 = null;
                        if (pageSetList.size() > 0) {
                            set1 = pageSetList.get(0);
                        }
                        if (pageSetList.size() > 1) {
                            set2 = pageSetList.get(1);
                        }
                        if (pageSetList.size() > 2) {
                            set3 = pageSetList.get(2);
                        }
                        if (pageSetList.size() > 3) {
                            set4 = pageSetList.get(3);
                        }

                        // Every set row holds exactly four slots; a short last row, like the 2-set
                        // row above, carries null in its unused slots.
                        DouTuDisplayItem item = new DouTuDisplayItem();
                        item.type = 2;
                        item.sets = new ArrayList<>();
                        item.sets.add(set1);
                        item.sets.add(set2);
                        item.sets.add(set3);
                        item.sets.add(set4);
                        displayItemList.add(item);
                    }
                }
            }
        }

        return displayItemList;
    }

    /**
     * Returns the sets of one zero-based row of four, or null when curPage is past the last row.
     * For 10 sets and curPage 2, totalPages is 3 and index is 8; as the last row, the slice ends
     * at size 10. The result is a subList view backed by list.
     */
    public List<DouTuHotImgSet> getSetPage(ArrayList<DouTuHotImgSet> list, int curPage) {
        final double pageSize = 4;
        int totalPages = (int) Math.ceil(list.size() / pageSize);
        if (curPage >= totalPages) {
            return null;
        }
        int index = curPage * (int)pageSize;
        int pos = (curPage == totalPages - 1)? list.size() : ((curPage + 1) * (int)pageSize);
        return list.subList(index, pos);
    }

    /**
     * Scrolls the strip only as far as needed to bring the tab fully on screen. A tab cut off on
     * the left is aligned to the strip's start, and one cut off on the right is aligned so its
     * right edge meets the screen width. A fully visible tab causes no scroll.
     */
    private void scrollHeaderToIndex(int index) {
        View childItem = headerLayout.getChildAt(index);
        int screenW = DensityUtil.getScreenWidth(DouTuImgSortActivity.this);
        if (childItem != null) {
            int[] xy = new int[2];
            childItem.getLocationOnScreen(xy);
            if (xy[0] < 0) {
                headerScrollView.scrollTo(childItem.getLeft(), 0);
            }
            else if (xy[0] + childItem.getWidth() > screenW){
                headerScrollView.scrollTo(childItem.getRight() - screenW, 0);
            }
        }

    }
}
