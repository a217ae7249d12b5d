/*
 * Shows the images of one emoji category in a four-column grid inside the float window, loading
 * them page by page through EmojiDetailListRequest. The category lives in a static field. A fresh
 * open sets it from the "ext_emoji" argument, and when "ext_resume" is true the value from the
 * previous instance is kept. With no category the fragment hands control back to the activity.
 * loadPage picks a cache policy from the load type, updates pageIndex and totalPages from each
 * response, and drives the adapter's load-more state. Tapping an image downloads it and then
 * selects it.
 */
package com.duowan.bi.floatwindow;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.EmoticonPkgChangeEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FloatWinEmojiBean;
import com.duowan.bi.entity.GetEmojiDetailListRsp;
import com.duowan.bi.floatwindow.adapter.FloatWinEmojiAdapter;
import com.duowan.bi.floatwindow.view.FloatWinDoutuPreviewLayout;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.EmojiDetailListRequest;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.Method;
import com.dralavo.widget.recyclerview.GridSpacingItemDecoration;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FloatWinEmojiKeyboardSubFragment extends FloatWindowBaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, FloatWinEmojiAdapter.OnItemPreviewListener {
    private RecyclerView emojiRecyclerView;
    private SimpleDraweeView classifyImage;
    private View backButton, addEmojiButton;
    private FloatWinEmojiAdapter emojiAdapter;
    /**
     * pageIndex is the last page loaded. totalPages starts at 2, so a pull-up for page 2 is sent
     * before any response has reported the real count.
     */
    private int pageIndex = 1, totalPages = 2;
    /**
     * Static, so the chosen category outlives a single fragment instance; refreshContent clears it
     * and initData either replaces it or reuses it.
     */
    private static FloatWinEmojiBean currentEmoji;

    @Override
    protected View createView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.float_win_emoji_keyboard_sub_fragment, null);
        loadingBar = contentView.findViewById(R.id.loading_pb);
        emojiRecyclerView = contentView.findViewById(R.id.fw_brv);
        backButton = contentView.findViewById(R.id.btn_back);
        addEmojiButton = contentView.findViewById(R.id.btn_add_emoji);
        classifyImage = contentView.findViewById(R.id.curr_emoji_classify);
        contentView.findViewById(R.id.add_emoticon_tips_layout);
        contentView.findViewById(R.id.btn_close_add_emoticon_tips);
        contentView.findViewById(R.id.btn_add_emoticon);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        emojiRecyclerView.setLayoutManager(layoutManager);
        emojiRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        emojiRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtil.dp2px(getActivity(), 10.0F), true));
        return contentView;
    }

    @Override
    public void refreshContent() {
        // Clearing the shared category means a later resume with ext_resume true finds null and
        // falls back to refreshActivityState.
        currentEmoji = null;
    }

    @Override
    protected void initViews() {
        backButton.setOnClickListener(this);
        addEmojiButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            refreshActivityState();
        }
    }

    @Override
    protected void initData() {
        emojiRecyclerView.setAdapter(emojiAdapter = new FloatWinEmojiAdapter(getActivity()));
        emojiAdapter.setPreviewListener(this);
        emojiAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one loaded; loadPage closes load-more instead
                // when that page is past totalPages.
                loadPage(LoadType.PULL_UP, pageIndex + 1);
            }
        }, emojiRecyclerView);
        emojiAdapter.setOnItemClickListener(this);
        boolean fromFloat = getArguments().getBoolean("ext_resume", false);
        if (!fromFloat) {
            currentEmoji = (FloatWinEmojiBean) getArguments().getSerializable("ext_emoji");
        }
        if (currentEmoji != null) {
            ImageSelectorUtil.displayImage(classifyImage, currentEmoji.emojiUrl);
            // A resumed window uses CACHE_PRIORITY, which reads only the cache and falls back to
            // the network inside loadPage when the cache is empty. A fresh open uses FIRST_IN,
            // which shows the loading bar and asks for cache then network.
            loadPage(fromFloat ? LoadType.CACHE_PRIORITY : LoadType.FIRST_IN, 1);
        } else {
            // There is no category to list, so control returns to the activity.
            refreshActivityState();
        }
        notifyActivityRefresh();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FloatWinEmojiAdapter emojiAdapter = (FloatWinEmojiAdapter) adapter;
        final DouTuHotImg douTuHotImg = emojiAdapter.getItem(position);
        // The download uses the tapped cell's drawee view, and onImageSelected runs only once the
        // callback hands back the file.
        downloadImage((SimpleDraweeView) view.findViewById(R.id.fw_emoji_sdv), douTuHotImg, new Method.Func1<File, Void>() {
            @Override
            public Void invoke(File bene) {
                onImageSelected(douTuHotImg, bene);
                return null;
            }
        });
        // Posted right after the download starts, without waiting for it, and carries the current
        // category.
        EventBus.getDefault().post(new EmoticonPkgChangeEvent(currentEmoji));
    }

    @Override
    public void imgPreview(View anchor, DouTuHotImg item, int position) {
        // The preview position is computed relative to rootView, passing the float window's normal
        // height plus its top tab height as the extra distance.
        Point offset = FloatWinDoutuPreviewLayout.offsetOf(anchor, rootView, (int) (AppContextHolder.getContext().getResources().getDimension(R.dimen.float_window_normal_height) +
                AppContextHolder.getContext().getResources().getDimension(R.dimen.float_window_top_tab_height)));
        showImagePreview(anchor, item, position, offset.x, offset.y);
    }

    @Override
    public void cancelPreview() {
        closeWindow();
    }

    @Override
    public boolean doubleClick(DouTuHotImg item) {
        return onImageDoubleClick(item);
    }

    @Override
    public boolean onBackPressed() {
        // Goes through onClick so it acts exactly like the back button, and returns true to
        // consume the event.
        backButton.performClick();
        return true;
    }

    /**
     * 加载当前表情分类的表情列表
     *
     * @param type 加载方式
     * @param page 页码
     */
    private void loadPage(final LoadType type, final int page) {
        if (type == LoadType.FIRST_IN) {
            showLoadingBar();
        } else if (type == LoadType.PULL_UP && page > totalPages) {
            emojiAdapter.loadMoreEnd();
            return;
        }
        // FIRST_IN maps to cache then network, CACHE_PRIORITY to cache only, and every other type,
        // such as PULL_UP and PULL_DOWN, to network only.
        CachePolicy cp = type == LoadType.FIRST_IN ? CachePolicy.CACHE_NET :
                (type == LoadType.CACHE_PRIORITY ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                // Responses that arrive after the fragment stops being active are dropped before
                // any view or adapter is touched.
                if (!isFragmentActive()) return;
                GetEmojiDetailListRsp rsp = protoResponse.getResponse(EmojiDetailListRequest.class);
                int resultCode = protoResponse.resultCode;
                DataFrom df = protoResponse.dataFrom;
                // A cache hit counts only when it holds items. An empty cache on a CACHE_PRIORITY
                // load retries page 1 as PULL_DOWN, which goes to the network only.
                if (df == DataFrom.Cache) {
                    if (rsp != null && rsp.list != null && rsp.list.size() > 0) {
                        pageIndex = page;
                        totalPages = rsp.totalPageCount;
                        hideLoading();
                        emojiAdapter.addData(GetEmojiDetailListRsp.convert(rsp.list));
                    } else if (type == LoadType.CACHE_PRIORITY) {
                        loadPage(LoadType.PULL_DOWN, 1);
                    }
                } else if (df == DataFrom.Net) {
                    emojiAdapter.loadMoreComplete();
                    hideLoading();
                    if (rsp != null && resultCode == ResponseCode2.SUCCESS) {
                        pageIndex = page;
                        totalPages = rsp.totalPageCount;
                        // FIRST_IN uses cache then network, so cached items may already be listed.
                        // They are cleared here so the network page replaces them rather than
                        // duplicating them.
                        if (type == LoadType.FIRST_IN) {
                            emojiAdapter.getData().clear();
                            emojiAdapter.notifyDataSetChanged();
                        }
                        if (rsp.list != null) {
                            emojiAdapter.addData(GetEmojiDetailListRsp.convert(rsp.list));
                            // The empty view is shown only when a successful response leaves the
                            // list with nothing in it.
                            if (emojiAdapter.getData().size() <= 0) {
                                emojiAdapter.setEmptyView(getDefaultEmptyView());
                            }
                        }
                    } else if (emojiAdapter.getData().size() <= 0) {
                        emojiAdapter.setEmptyView(createErrorView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorLayout.setVisibility(View.GONE);
                                loadPage(LoadType.PULL_DOWN, pageIndex);
                            }
                        }));
                    }
                    if (type == LoadType.FIRST_IN) {
                        hideLoading();
                    }
                }
                // Runs for cache and network responses alike, so load-more closes once the last
                // page loaded reaches the reported count.
                if (pageIndex >= totalPages) {
                    emojiAdapter.loadMoreEnd();
                } else {
                    emojiAdapter.loadMoreComplete();
                }
            }
        }, cp, new EmojiDetailListRequest(currentEmoji.emojiId, page));
    }

    @Override
    protected View[] getPreviewViews() {
        // Only the emoji grid is handed to the base class as a preview view.
        return new View[]{emojiRecyclerView};
    }
}
