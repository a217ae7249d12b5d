/*
 * Shows a paged list of makers for the emoticon whose id comes from the launch intent, and opens a
 * maker's user profile when a row is tapped. initData creates the adapter and requests page 1.
 * After that, each load-more call asks for the page after currentPage until totalPages is reached.
 * Every response updates the paging fields, hands its rows to the adapter with a flag that is true
 * only for page 1, and ends the footer's loading state.
 */
package com.duowan.bi.doutu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiListViewFooter;
import com.duowan.bi.doutu.adapter.EmoticonMakerAdapter;
import com.duowan.bi.entity.EmoticonMakerBean;
import com.duowan.bi.entity.GetEmoticonMakerListRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.EmoticonMakerListRequest;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

public class EmoticonMakerListActivity extends BaseActivity {

    private BiBaseListView listView;
    private EmoticonMakerAdapter adapter;
    private ProgressBar loadingProgressBar;

    private String emoticonId;

    /**
     * The list starts at page 1; currentPage is the last loaded page, 0 until one arrives. totalPages only takes the server's count after the first non-null
     * response. Until then, load-more may ask for pages up to 100.
     */
    private int currentPage = 0;
    private int totalPages = 100;

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the adapter, such as the footer row added in initViews, have
                // no bean and are ignored.
                if (position < 0 || position >= adapter.getCount()) return;
                EmoticonMakerBean itemData = adapter.getItem(position);
                ImageViewerLauncher.openUserProfile(EmoticonMakerListActivity.this, itemData.uId, "Other");
            }
        });

        listView.setOnLoadMoreListener(new BiBaseListView.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // With totalPages 3 and currentPage 3 the footer shows no more data and no request
                // goes out.
                if (currentPage >= totalPages) {
                    listView.showDataNoMore();
                    return;
                }
                listView.showDataLoading();
                loadPage(currentPage + 1);
            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.emoticon_maker_list_activity);
        listView = (BiBaseListView) findViewById(R.id.maker_list);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading_pb);

        //添加footer
        BiListViewFooter footerView = new BiListViewFooter(this);
        listView.addFooterView(footerView);
        listView.setDataLoadDisplayer(footerView);
        // The footer starts in its no-more state, and load-more switches it to loading.
        listView.showDataNoMore();

        return true;
    }

    @Override
    public void initData() {
        setTitleText("详情");
        emoticonId = getIntent().getStringExtra("ext_emoticon_id");

        adapter = new EmoticonMakerAdapter(this);
        listView.setAdapter(adapter);

        loadingProgressBar.setVisibility(View.VISIBLE);

        // currentPage is still 0 here, so this asks for page 1.
        loadPage(currentPage + 1);
    }

    private void loadPage(final int page) {
        // Page 1 accepts a cached answer as well as the network one, while later pages use the
        // network only.
        CachePolicy cachePolicy = page == 1 ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET;

        EmoticonMakerListRequest.request(UserModel.getUid(), emoticonId, page, cachePolicy, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // The callback can arrive after the activity is gone, and its views are then left
                // alone.
                if (isDestroyed()) return;
                GetEmoticonMakerListRsp rsp = response.getResponse(EmoticonMakerListRequest.class);
                DataFrom fromType = response.dataFrom;

                // A cached answer hides the spinner only if it has rows, so an empty cache keeps
                // it up until the network replies.
                if (fromType == DataFrom.Cache) {
                    if (rsp != null && rsp.list != null && rsp.list.size() > 0) {
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                } else if (fromType == DataFrom.Net) {
                    loadingProgressBar.setVisibility(View.GONE);
                }

                // A null body leaves currentPage unchanged, so the next load-more asks for the
                // same page again.
                if (rsp != null) {
                    EmoticonMakerListActivity.this.currentPage = page;
                    EmoticonMakerListActivity.this.totalPages = rsp.totalPageCount;

                    adapter.addAll(rsp.list, page == 1);
                }

                listView.showDataLoadComplete();
            }
        });
    }
}
