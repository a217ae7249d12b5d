/*
 * Shows a paged four-column grid of face templates for one FaceTemplateCategory inside the float
 * window, and lets the user pick one once a name has been typed. newInstance stores the category
 * in the arguments. createView must run before initData, which builds the adapter, hands it the
 * keyword set through setKeyword, and starts the first load. loadData picks a cache policy from
 * the LoadType, converts each page with convertToImages and appends it to the adapter, while
 * currentPage and totalPages drive load-more. The static categoryCacheMap is shared by every
 * instance and records the categories that have loaded from the network, so later instances read
 * the cache first.
 */
package com.duowan.bi.floatwindow;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.FaceTemplateCategory;
import com.duowan.bi.entity.GetFaceCategoryListRsp;
import com.duowan.bi.floatwindow.adapter.FloatWinEmojiAdapter;
import com.duowan.bi.floatwindow.adapter.FloatWinNameEmojiAdapter;
import com.duowan.bi.floatwindow.view.FloatWinDoutuPreviewLayout;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.FaceWordTemplateListRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.widget.recyclerview.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FloatWinNameMixTabFragment extends FloatWindowBaseFragment implements View.OnClickListener, FloatWinEmojiAdapter.OnItemPreviewListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private FloatWinNameEmojiAdapter emojiAdapter;
    private FaceTemplateCategory category;

    /**
     * currentPage is the last page the network returned successfully. totalPages starts at 2 and
     * is replaced by each successful response's totalPageCount, so load-more stops once
     * currentPage reaches it.
     */
    private int currentPage = 1, totalPages = 2;

    /**
     * Name typed by the user. It is stored here because setKeyword can run before initData creates
     * the adapter, and initData then passes it on.
     */
    private String keyword;

    @Override
    public void refreshContent() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void cancelPreview() {
        // Cancelling a preview asks the host activity to hide it; when the fragment is detached
        // nothing happens.
        closeWindow();
    }

    @Override
    public boolean doubleClick(DouTuHotImg douTuHotImg) {
        return onImageDoubleClick(douTuHotImg);
    }

    @Override
    public void imgPreview(View root, DouTuHotImg douTuHotImg, int pos) {
        // The preview offset is computed against rootView with an allowance of rootView's measured
        // height plus 74dp, so it relies on rootView having been measured already.
        Point offset = FloatWinDoutuPreviewLayout.offsetOf(root, rootView, rootView.getMeasuredHeight() + ScreenUtil.dip2px(getActivity(), 74.0F));
        showImagePreview(root, douTuHotImg, pos, offset.x, offset.y);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        category = (FaceTemplateCategory) getArguments().getSerializable("ext_face_template");
        if (category != null) {
            emojiAdapter = new FloatWinNameEmojiAdapter(getActivity());
            // recyclerView is only assigned in createView, so this needs the view to exist before
            // initData runs.
            recyclerView.setAdapter(emojiAdapter);
            emojiAdapter.setUserName(keyword);
            emojiAdapter.setPreviewListener(this);
            emojiAdapter.setOnItemClickListener(this);
            // Load-more asks for the page after the last one that loaded successfully; with
            // currentPage 1 it requests page 2.
            emojiAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadData(LoadType.PULL_UP, currentPage + 1);
                }
            }, recyclerView);

            // A category this process has already fetched from the network is read from the cache
            // only. Otherwise the first load shows the loading bar and uses cache-then-network.
            if (isCategoryCached(category)) {
                loadData(LoadType.CACHE_PRIORITY, 1);
            } else {
                loadData(LoadType.FIRST_IN, 1);
            }
        }
    }

    @Override
    public void onItemClick(final BaseQuickAdapter adapter, View view, int position) {
        StatisticsUtil2.onEvent("FWNameMixEmojiClick");

        // An image can be picked only after a name has been entered; otherwise a toast asks for
        // one.
        if (emojiAdapter.hasUserName()) {
            final DoutuFloatWinFaceImage item = emojiAdapter.getItem(position);
            // An empty localPath means the named image is not ready yet, so the click only shows a
            // toast.
            if (!TextUtils.isEmpty(item.mDouTuHotImg.localPath)) {
                File targetRootDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
                // If the DOUTU cache directory is unavailable, the click does nothing.
                if (targetRootDir != null) {
                    File oriFile = new File(item.mDouTuHotImg.localPath);
                    // A file already inside the DOUTU cache directory is handed over unchanged.
                    // The check compares the parent path string with the directory's absolute
                    // path.
                    if (oriFile.getParent().equals(targetRootDir.getAbsolutePath())) {
                        onImageSelected(item.mDouTuHotImg, new File(item.mDouTuHotImg.localPath));
                    } else {
                        // Otherwise the file is copied into that directory under the same name. On
                        // success localPath is pointed at the copy, so a later click skips the
                        // copy. On failure onImageSelected still runs, but with a null file.
                        final File targetFile = new File(targetRootDir, oriFile.getName());
                        FileUtils.copyFileAsync(oriFile, targetFile, new TaskExecutor.Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean result) {
                                if (result && targetFile.exists()) {
                                    item.mDouTuHotImg.localPath = targetFile.getAbsolutePath();
                                    onImageSelected(item.mDouTuHotImg, targetFile);
                                } else {
                                    onImageSelected(item.mDouTuHotImg, null);
                                }
                            }
                        });
                    }
                }
            } else {
                ToastUtil.showInfo("正在制作中...");
            }
        } else {
            ToastUtil.show("请先在顶部输入名字");
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // loadingBar must be assigned here because showLoadingBar and hideLoading in the base
        // class use it without a null check.
        View view = inflater.inflate(R.layout.float_win_face_mix_tab_fragment, null);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_pb);
        recyclerView = (RecyclerView) view.findViewById(R.id.fw_brv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        // Four columns with 10dp spacing, matching the span count of the layout manager above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtil.dip2px(getActivity(), 10.0F), true));
        return view;
    }

    @Override
    protected View[] getPreviewViews() {
        // On resume the base class registers this grid with the host activity as the view whose
        // items can be previewed.
        return new View[]{recyclerView};
    }

    public static FloatWinNameMixTabFragment newInstance(FaceTemplateCategory category) {
        FloatWinNameMixTabFragment fragment = new FloatWinNameMixTabFragment();

        Bundle b = new Bundle();
        b.putSerializable("ext_face_template", category);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Static, so it lasts for the whole process and is shared by every instance. Keys are category
     * ids, and an entry is added only after a successful network load.
     */
    public static HashMap<String, Boolean> categoryCacheMap = new HashMap<>();

    private void markCategoryCached(FaceTemplateCategory category) {
        if (category != null) {
            categoryCacheMap.put(category.categoryId, true);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Before initData the adapter does not exist yet, and the stored keyword is applied there
        // instead. After that, every item is redrawn with the new name.
        if (emojiAdapter != null) {
            emojiAdapter.setUserName(this.keyword);
            emojiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps the load type to a cache policy. FIRST_IN uses CACHE_NET, CACHE_PRIORITY uses
     * ONLY_CACHE, and PULL_UP and PULL_DOWN use the network only. The requested page is captured,
     * so currentPage advances only when that page actually arrives.
     */
    private void loadData(final LoadType loadType, final int page) {
        if (loadType == LoadType.FIRST_IN) {
            showLoadingBar();
        }
        CachePolicy cp = CachePolicy.ONLY_NET;
        if (loadType == LoadType.FIRST_IN) {
            cp = CachePolicy.CACHE_NET;
        } else if (loadType == LoadType.CACHE_PRIORITY) {
            cp = CachePolicy.ONLY_CACHE;
        }

        sendRequest(new ProtoCallback2() {
                        @Override
                        public void onResponse(ProtoResponse proto) {
                            // Responses that arrive after the fragment has been detached are
                            // dropped.
                            if (getActivity() == null) {
                                return;
                            }

                            GetFaceCategoryListRsp rsp = proto.getResponse(FaceWordTemplateListRequest.class);
                            int code = proto.resultCode;
                            DataFrom df = proto.dataFrom;
                            // A cache hit is appended without changing the paging state. An empty
                            // cache under CACHE_PRIORITY falls back to a network reload of page 1
                            // as PULL_DOWN.
                            if (df == DataFrom.Cache) {
                                if (rsp != null) {
                                    hideLoading();
                                    emojiAdapter.addData(convertToImages(rsp.list));
                                } else {
                                    if (loadType == LoadType.CACHE_PRIORITY)
                                        loadData(LoadType.PULL_DOWN, 1);
                                }
                            } else {
                                hideLoading();
                                if (code == ResponseCode2.SUCCESS && rsp != null && rsp.list != null) {
                                    // Only a successful network response marks the category as
                                    // cached, so the next instance for this category reads the
                                    // cache first.
                                    markCategoryCached(category);

                                    currentPage = page;
                                    totalPages = rsp.totalPageCount;
                                    //数据加载，第一次进来的时候、下拉刷新的时候，处理
                                    if (loadType == LoadType.FIRST_IN || loadType == LoadType.PULL_DOWN) {
                                        // Clearing on FIRST_IN also replaces any items that a
                                        // CACHE_NET cache response appended before this network
                                        // response.
                                        emojiAdapter.getData().clear();
                                        emojiAdapter.notifyDataSetChanged();
                                    }

                                    emojiAdapter.addData(convertToImages(rsp.list));
                                    // If the list is still empty after appending, the default
                                    // empty view is shown.
                                    if (emojiAdapter.getData().size() <= 0) {
                                        emojiAdapter.setEmptyView(getDefaultEmptyView());
                                    }
                                } else {
                                    // On failure, the error view replaces the list only if nothing
                                    // is shown yet. Its retry hides it and reloads page 1 from the
                                    // network.
                                    if (emojiAdapter.getData().size() <= 0) {
                                        emojiAdapter.setEmptyView(createErrorView(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                errorLayout.setVisibility(View.GONE);
                                                loadData(LoadType.PULL_DOWN, 1);
                                            }
                                        }));
                                    }
                                }

                                //第一次进来的时候隐藏loading
                                if (loadType == LoadType.FIRST_IN) {
                                    hideLoading();
                                } else if (loadType == LoadType.PULL_UP) { //上拉加载逻辑
                                    // Example: with totalPages 3, after page 3 currentPage is 3,
                                    // which reaches 3, so loading ends. If a page fails,
                                    // currentPage stays as it was and loadMoreFail lets the user retry.
                                    if (currentPage >= totalPages) {
                                        emojiAdapter.loadMoreEnd();
                                    } else if (code == ResponseCode2.SUCCESS) {
                                        emojiAdapter.loadMoreComplete();
                                    } else {
                                        emojiAdapter.loadMoreFail();
                                    }
                                }
                            }
                        }
                    }, cp,
                new FaceWordTemplateListRequest(page));
    }

    /**
     * A null category and an id missing from the map both count as not cached.
     */
    private boolean isCategoryCached(FaceTemplateCategory category) {
        if (category == null) {
            return false;
        }

        Boolean cached = categoryCacheMap.get(category.categoryId);
        return cached == null ? false : cached;
    }

    /**
     * Builds one DouTuHotImg per entry, with a fixed title and the entry's id and URL. A null or
     * empty list yields an empty list.
     */
    private List<DoutuFloatWinFaceImage> convertToImages(ArrayList<FaceCategoryListDataBean> list) {
        List<DoutuFloatWinFaceImage> imageList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                FaceCategoryListDataBean item = list.get(i);
                DouTuHotImg douTuHotImg = new DouTuHotImg();
                douTuHotImg.listid = item.imgId;
                douTuHotImg.title = "表情编辑";
                douTuHotImg.fpic = item.imgUrl;
                // A URL that UrlStringUtils treats as a GIF gets pic_type 2 and is stored as
                // fgif_thumb; any other URL gets pic_type 1 and is stored as fthumb. This is the
                // pair getImageUrl reads back: pic_type 2 returns fgif_thumb, and 1 returns
                // fthumb.
                boolean isGif = UrlStringUtils.isGif(douTuHotImg.fpic);
                if (isGif) {
                    douTuHotImg.pic_type = 2;
                    douTuHotImg.fgif_thumb = item.imgUrl;
                } else {
                    douTuHotImg.pic_type = 1;
                    douTuHotImg.fthumb = item.imgUrl;
                }

                DoutuFloatWinFaceImage image = new DoutuFloatWinFaceImage(douTuHotImg, item);
                // Every converted item is flagged isLocal.
                image.mDouTuHotImg.isLocal = true;
                imageList.add(image);
            }
        }

        return imageList;
    }
}
