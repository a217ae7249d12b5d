/*
 * Shows one emoticon package as a four-column grid of images inside the float window, loading its
 * pages through protocol requests and handing a tapped image to the base fragment's selection
 * flow. The package and its source code live in static fields: fragments built by newInstance set
 * them from their arguments, and resume instances reuse them as they are, so clearing them in
 * refreshContent changes what the next resume shows. initData wires the adapter and starts
 * loadPkgDetail. The adapter's load-more callback calls loadPkgDetail again for the next page, and
 * each response updates currentPage and pageCount, which decide whether more pages are requested.
 * Item taps log statistics by source, post an EmoticonPkgChangeEvent, then select a local file or
 * a downloaded one.
 */
package com.duowan.bi.floatwindow;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.doutu.DouTuUtils;
import com.duowan.bi.ebevent.EmoticonPkgChangeEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.GetEmojiDetailListRsp;
import com.duowan.bi.entity.GetKbRecommendEmoticonDetailRsp;
import com.duowan.bi.entity.KbRecommendEmoticon;
import com.duowan.bi.floatwindow.adapter.FloatWinEmojiAdapter;
import com.duowan.bi.floatwindow.view.FloatWinDoutuPreviewLayout;
import com.duowan.bi.floatwindow.view.FloatWinWeixinShareTipsView;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.KbEmoticonDetailProto;
import com.duowan.bi.proto.EmojiDetailListRequest;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.Method;
import com.dralavo.widget.recyclerview.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own preview listener, its own click listener for the header and tips views, and its
 * own item click listener for the grid.
 */
public class FloatWinEmoticonPkgDetailFragment extends FloatWindowBaseFragment implements FloatWinEmojiAdapter.OnItemPreviewListener,
        View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Static so a fragment built by newResumeInstance can show the package an earlier instance
     * loaded; null makes initData skip loading and call refreshActivityState.
     */
    private static FloatWinEmoticonPkgBean currentPkg;
    /**
     * Source code of the package: 0, 1 and 2 pick the statistics events in onItemClick, and -1
     * means it was not given.
     */
    private static int sourceFrom = -1;
    private FloatWinEmojiAdapter emojiAdapter;
    private RecyclerView recyclerView;

    private View backButton;
    private View addEmojiButton;

    private SimpleDraweeView coverView;
    private TextView pkgNameText;

    private View tipsLayout;
    private View tipsCloseButton;
    private View addButton;
    private TextView tipsText;
    private FloatWinWeixinShareTipsView shareTipsView;

    /**
     * Last page loaded; only successful responses update it.
     */
    private int currentPage = 1;
    /**
     * Total page count; starting at 2 lets the first load-more request for page 2 pass the page >
     * pageCount check before any response has set the real count.
     */
    private int pageCount = 2;

    @Override
    public void cancelPreview() {
        closeWindow();
    }

    @Override
    public boolean doubleClick(DouTuHotImg doutu) {
        return onImageDoubleClick(doutu);
    }

    @Override
    protected void initViews() {
        backButton.setOnClickListener(this);
        addEmojiButton.setOnClickListener(this);
        tipsLayout.setOnClickListener(this);
        tipsCloseButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void imgPreview(View view, DouTuHotImg doutu, int position) {
        // The vertical offset adds the root's measured height to the top tab height. For example,
        // a 600px root and a 48px tab give 648, which offsetOf receives with the tapped view and
        // rootView.
        int offsetY = rootView.getMeasuredHeight() + (int) AppContextHolder.getAppContext().getResources().getDimension(R.dimen.float_window_top_tab_height);
        Point offset = FloatWinDoutuPreviewLayout.offsetOf(view, rootView, offsetY);
        showImagePreview(view, doutu, position, offset.x, offset.y);
    }

    @Override
    protected void initData() {
        emojiAdapter = new FloatWinEmojiAdapter(getActivity());
        recyclerView.setAdapter(emojiAdapter);
        emojiAdapter.setPreviewListener(this);
        emojiAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after currentPage of the static package; loadPkgDetail itself
                // ends paging when that page exceeds pageCount.
                loadPkgDetail(currentPkg, LoadType.PULL_UP, currentPage + 1);
            }
        }, recyclerView);
        emojiAdapter.setOnItemClickListener(this);

        // Resume instances skip reading the arguments so the static fields left by a previous
        // instance stay in use; newResumeInstance stores no package argument.
        boolean isResume = getArguments().getBoolean("ext_resume", false);

        if (!isResume) {
            currentPkg = (FloatWinEmoticonPkgBean) getArguments().getSerializable("ext_emoticon_pkg");
            sourceFrom = getArguments().getInt("ext_from", -1);
        }

        if (currentPkg != null) {
            // The add button would be hidden for DIY and store packages, for any type other than
            // emoticonpacket, and for emoji-type packages.
            if ("DIY".equals(currentPkg.mId) || DouTuUtils.isStoreEmoticon(currentPkg.mId)
                    || !"emoticonpacket".equals(currentPkg.mType) || currentPkg.mPkgType ==  FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                addEmojiButton.setVisibility(View.GONE);
            } else {
                addEmojiButton.setVisibility(View.VISIBLE);
            }

            // 关闭添加功能
            addEmojiButton.setVisibility(View.GONE);

            // Emoji packages show a cover image; other packages show their name in the header and
            // in the supplement tips text.
            if (currentPkg.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                ImageSelectorUtil.displayImage(coverView, currentPkg.mCover);
            } else {
                pkgNameText.setText(currentPkg.mName);
                tipsText.setText(String.format("如果你有更多【%s】同类表情，欢迎补充哦~", currentPkg.mName));
            }

            // A resumed fragment reads the cache only, and loadPkgDetail falls back to the net if
            // that fails; a fresh one shows the loading bar and uses cache then net.
            loadPkgDetail(currentPkg, isResume ? LoadType.CACHE_PRIORITY : LoadType.FIRST_IN, 1);
        } else {
            // With no package there is nothing to show, so control goes back to the activity's
            // state handling.
            refreshActivityState();
        }

        notifyActivityRefresh();
    }

    @Override
    public void refreshContent() {
        // Clearing the static package means a later resume instance finds null and goes straight
        // to refreshActivityState.
        currentPkg = null;
    }

    @Override
    public boolean onBackPressed() {
        // Routes the back key through the back button's click, so both share onClick; true is
        // returned even when the view is not created yet, so the event is always consumed.
        if (backButton != null) {
            backButton.performClick();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            refreshActivityState();
        } else if (v == addEmojiButton) {
            StatisticsUtil2.onEvent("FWEmojiSupplementBtnClick");
            tipsLayout.setVisibility(View.VISIBLE);
        } else if (v == tipsLayout || v == tipsCloseButton) {
            tipsLayout.setVisibility(View.GONE);
        } else if (v == addButton) {
            StatisticsUtil2.onEvent("FWGotoSupplementBtnClick");
            // Opens the viewer for this package id, then finishes the hosting activity.
            if (getActivity() != null && currentPkg != null) {
                ImageViewerLauncher.launch(getActivity(), null, currentPkg.mId, false);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only source codes 0, 1 and 2 log an event here; any other value, including -1, logs
        // nothing.
        if (sourceFrom == 0) {
            StatisticsUtil2.onEvent("FWEmoticonFromMainClick");
        } else if (sourceFrom == 1) {
            StatisticsUtil2.onEvent("FWEmoticonFromMyEmojiClick");
        } else if (sourceFrom == 2) {
            StatisticsUtil2.onEvent("FWEmoticonFromEmojiKeyboardEmojiClick");
            if (currentPkg != null) {
                StatisticsUtil2.onEventWithLabel("FWEmoticonFromEmojiKeyboardEmojiClickEvent", currentPkg.mId);
            }
        }

        // Posted on every tap, even when currentPkg is null.
        EventBus.getDefault().post(new EmoticonPkgChangeEvent(currentPkg));

        // For packages opened from source 1, the order of checks decides the event: store ids
        // first, then DIY, then mIsCollection == 1, otherwise a created package.
        if (sourceFrom == 1 && currentPkg != null) {
            if (DouTuUtils.isStoreEmoticon(currentPkg.mId)) {
                StatisticsUtil2.onEvent("FWEmojiClick4MyFavor");
            } else if ("DIY".equals(currentPkg.mId)) {
                StatisticsUtil2.onEvent("FWEmojiClick4MyDiy");
            } else if (currentPkg.mIsCollection == 1) {
                StatisticsUtil2.onEvent("FWEmojiClick4MyCollect");
            } else {
                StatisticsUtil2.onEvent("FWEmojiClick4MyCreate");
            }
        }

        // The cast holds because initData registers this listener only on a FloatWinEmojiAdapter.
        FloatWinEmojiAdapter adapter1 = (FloatWinEmojiAdapter) adapter;
        DouTuHotImg hotImg = adapter1.getItem(position);
        if (hotImg != null) {
            // A local image with a path goes straight to onImageSelected. Any other image is
            // downloaded through the cell's drawee view first, and selection happens in the
            // callback once the file arrives.
            if (hotImg.isLocal && !TextUtils.isEmpty(hotImg.localPath)) {
                onImageSelected(hotImg, new File(hotImg.localPath));
            } else {
                downloadImage((SimpleDraweeView) view.findViewById(R.id.fw_emoji_sdv), hotImg, new Method.Func1<File, Void>() {
                    @Override
                    public Void invoke(File file) {
                        onImageSelected(hotImg, file);
                        return null;
                    }
                });
            }
        }
    }

    @Override
    protected View[] getPreviewViews() {
        // Only the grid is handed to the base fragment as a preview view.
        return new View[]{recyclerView};
    }

    @Override
    public void onReload() {
        // A reload dismisses the share tips view.
        shareTipsView.dismiss();
    }

    public static FloatWindowBaseFragment newResumeInstance(boolean isResume) {
        FloatWinEmoticonPkgDetailFragment fragment = new FloatWinEmoticonPkgDetailFragment();
        Bundle args = new Bundle();
        // Stored as a boxed Boolean, which initData reads back with getBoolean, treating a missing
        // value as false. No package is stored, so this instance depends entirely on the static
        // fields.
        args.putSerializable("ext_resume", isResume);
        fragment.setArguments(args);
        return fragment;
    }

    public static FloatWindowBaseFragment newInstance(FloatWinEmoticonPkgBean emoticonPkg, int from) {
        FloatWinEmoticonPkgDetailFragment fragment = new FloatWinEmoticonPkgDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("ext_emoticon_pkg", emoticonPkg);
        // Stored boxed and read back with getInt, which defaults to -1.
        args.putSerializable("ext_from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.float_win_emoticon_pkg_detail_fragment, null);
        loadingBar = view.findViewById(R.id.loading_pb);
        recyclerView = view.findViewById(R.id.fw_brv);
        backButton = view.findViewById(R.id.btn_back);
        addEmojiButton = view.findViewById(R.id.btn_add_emoji);

        coverView = view.findViewById(R.id.emoticon_pkg_cover);
        pkgNameText = view.findViewById(R.id.emoticon_pkg_name);

        tipsLayout = view.findViewById(R.id.add_emoticon_tips_layout);
        tipsCloseButton = view.findViewById(R.id.btn_close_add_emoticon_tips);
        addButton = view.findViewById(R.id.btn_add_emoticon);
        tipsText = view.findViewById(R.id.add_emoticon_tips_tv);

        shareTipsView = view.findViewById(R.id.weixin_share_tips_view);

        // Four columns, the same count that is passed to the spacing decoration below; change both
        // together.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        // 自定义分割线
        int size = ScreenUtil.dip2px(getActivity(), 10.0F);
        // The spacing is 10dp converted to pixels for the current screen.
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(4, size, true);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);

        return view;
    }

    /**
     * Loads one page of the package into the adapter. loadType picks the cache policy and decides
     * whether the page replaces the list or is appended to it.
     */
    private void loadPkgDetail(final FloatWinEmoticonPkgBean pkg, final LoadType loadType, final int page) {
        if (pkg == null) {
            return;
        }

        // FIRST_IN shows the loading bar. A PULL_UP past the known page count ends load-more
        // without sending a request, for example page 3 when pageCount is 2.
        if (loadType == LoadType.FIRST_IN) {
            showLoadingBar();
        } else if (loadType == LoadType.PULL_UP && page > pageCount) {
            emojiAdapter.loadMoreEnd();
            return;
        }

        // The DIY package comes from FloatWinDataHelper in one batch: paging ends at once and the
        // list is replaced, or an empty view is set when nothing comes back.
        if ("DIY".equals(pkg.mId)) {
            FloatWinDataHelper.loadHotImgs(new Method.Func1<List<DouTuHotImg>, Void>() {
                @Override
                public Void invoke(List<DouTuHotImg> doutuHotImgs) {
                    hideLoading();
                    emojiAdapter.loadMoreEnd();
                    emojiAdapter.getData().clear();
                    emojiAdapter.notifyDataSetChanged();
                    if (doutuHotImgs != null && doutuHotImgs.size() > 0) {
                        emojiAdapter.addData(doutuHotImgs);
                    } else {
                        emojiAdapter.setEmptyView(getDefaultEmptyView());
                    }

                    return null;
                }
            });
            return;
        }

        // FIRST_IN maps to CACHE_NET and CACHE_PRIORITY to ONLY_CACHE; PULL_UP, PULL_DOWN and any
        // other type map to ONLY_NET.
        CachePolicy cachePolicy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET
                : (loadType == LoadType.CACHE_PRIORITY ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET);

        ProtoRequest2 request;
        // The request class follows the package type, and the response is read back with the
        // matching class below.
        if (pkg.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
            request = new EmojiDetailListRequest(pkg.mId, page);
        } else {
            request = new KbEmoticonDetailProto(pkg.mId, pkg.mType, page);
        }

        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // A response that arrives after the fragment is no longer active is dropped before
                // any view is touched.
                if (!isFragmentActive()) {
                    return;
                }

                int code = response.resultCode;
                DataFrom df = response.dataFrom;
                List<DouTuHotImg> imgs = new ArrayList<>();
                boolean success = false;

                // A cache delivery always replaces the list. For emoji packages a null list counts
                // as failure; for other packages only a null response does.
                if (df == DataFrom.Cache) {
                    if (pkg.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                        GetEmojiDetailListRsp rsp = response.getResponse(EmojiDetailListRequest.class);
                        if (rsp != null && rsp.list != null) {
                            success = true;
                            currentPage = page;
                            pageCount = rsp.totalPageCount;
                            imgs.addAll(GetEmojiDetailListRsp.convert(rsp.list));
                        }
                    } else {
                        GetKbRecommendEmoticonDetailRsp rsp = response.getResponse(KbEmoticonDetailProto.class);
                        if (rsp != null) {
                            success = true;
                            currentPage = page;
                            pageCount = rsp.totalPageCount;
                            if (rsp.list != null) {
                                imgs.addAll(KbRecommendEmoticon.convert(rsp.list));
                            }
                        }
                    }

                    if (success) {
                        hideLoading();
                        emojiAdapter.getData().clear();
                        emojiAdapter.notifyDataSetChanged();
                        emojiAdapter.addData(imgs);
                    } else if (loadType == LoadType.CACHE_PRIORITY) {
                        // When a cache-only read fails on resume, page 1 is fetched again through
                        // PULL_DOWN, which maps to ONLY_NET.
                        loadPkgDetail(pkg, LoadType.PULL_DOWN, 1);
                    }
                } else if (df == DataFrom.Net) {
                    // A net delivery stops the load-more spinner and hides the loading bar
                    // whatever the result code.
                    emojiAdapter.loadMoreComplete();
                    hideLoading();
                    if (code == ResponseCode2.SUCCESS) {
                        if (pkg.mPkgType == FloatWinEmoticonPkgBean.PKG_TYPE_EMOJI) {
                            GetEmojiDetailListRsp rsp = response.getResponse(EmojiDetailListRequest.class);
                            if (rsp != null) {
                                success = true;
                                currentPage = page;
                                pageCount = rsp.totalPageCount;
                                if (rsp.list != null) {
                                    imgs.addAll(GetEmojiDetailListRsp.convert(rsp.list));
                                }
                            }
                        } else {
                            GetKbRecommendEmoticonDetailRsp rsp = response.getResponse(KbEmoticonDetailProto.class);
                            if (rsp != null) {
                                success = true;
                                currentPage = page;
                                pageCount = rsp.totalPageCount;
                                if (rsp.list != null) {
                                    imgs.addAll(KbRecommendEmoticon.convert(rsp.list));
                                }
                            }
                        }
                    }

                    if (success) {
                        // Only FIRST_IN replaces the list; PULL_UP and PULL_DOWN append the page
                        // to what is already shown.
                        if (loadType == LoadType.FIRST_IN) {
                            emojiAdapter.getData().clear();
                            emojiAdapter.notifyDataSetChanged();
                        }
                        emojiAdapter.addData(imgs);

                        if (emojiAdapter.getData().size() <= 0) {
                            emojiAdapter.setEmptyView(getDefaultEmptyView());
                        }
                    } else if (emojiAdapter.getData().size() <= 0) {
                        emojiAdapter.setEmptyView(createErrorView(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorLayout.setVisibility(View.GONE);
                                // Retry asks for page 1 of the static currentPkg as a PULL_UP, so
                                // it goes to the net only and appends rather than clearing.
                                loadPkgDetail(currentPkg, LoadType.PULL_UP, 1);
                            }
                        }));
                    }
                }

                // Runs for every delivery. For example, after page 2 of 5, currentPage 2 < 5 keeps
                // load-more open, and after page 5 it ends; after a failure the old values decide.
                if (currentPage >= pageCount) {
                    emojiAdapter.loadMoreEnd();
                } else {
                    emojiAdapter.loadMoreComplete();
                }
            }
        }, cachePolicy, request);
    }
}
