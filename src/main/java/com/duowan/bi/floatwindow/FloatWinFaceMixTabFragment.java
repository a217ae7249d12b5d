/*
 * Shows one face-template category as a paged grid inside the float window. Pages are fetched
 * through FaceTemplateListRequest and turned into DoutuFloatWinFaceImage items for
 * FloatWinFaceEmojiAdapter. createView reads the arguments from newInstance and builds the grid,
 * and initData needs that RecyclerView to attach the adapter, face options and listeners before
 * loading page 1. Face mode, style and face images should be set through the public setters before
 * initData, because the adapter receives the face images only there. A click either hands a ready
 * image to onImageSelected or asks the host to choose a face candidate.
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
import com.duowan.bi.doutu.DoutuFaceMixActivity;
import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.entity.FaceTemplateCategory;
import com.duowan.bi.entity.GetFaceCategoryListRsp;
import com.duowan.bi.floatwindow.adapter.FloatWinEmojiAdapter;
import com.duowan.bi.floatwindow.adapter.FloatWinFaceEmojiAdapter;
import com.duowan.bi.floatwindow.view.FloatWinDoutuPreviewLayout;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.FaceTemplateListRequest;
import com.duowan.bi.proto.request.ReportEventCall;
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

/**
 * 表情二创Tab通用Fragment
 *
 */
public class FloatWinFaceMixTabFragment extends FloatWindowBaseFragment implements FloatWinEmojiAdapter.OnItemPreviewListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private FaceTemplateCategory category;
    private FloatWinFaceEmojiAdapter adapter;
    /**
     * Defaults 4 and 30 hold only when the arguments lack the matching keys; colNum drives both
     * the grid span and the spacing decoration.
     */
    private int colNum = 4, pageNum = 30;//列数，页数
    /**
     * currentPage is the last page that a network response loaded successfully, and load-more asks
     * for currentPage + 1; totalPages is replaced by each successful network response.
     */
    private int currentPage = 1, totalPages = 2; //当前页，总页数

    @Override
    protected View createView(LayoutInflater inflater) {
        // getArguments must be non-null, so the fragment has to be built through newInstance or
        // with the same keys.
        category = (FaceTemplateCategory) getArguments().getSerializable("ext_face_template");
        pageNum = getArguments().getInt("ext_page_num", pageNum);
        colNum = getArguments().getInt("ext_col_num", colNum);

        View rootView = inflater.inflate(R.layout.float_win_face_mix_tab_fragment, null);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.loading_pb);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fw_brv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), colNum));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(colNum, ScreenUtil.dip2px(getActivity(), 10), true));
        return rootView;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void refreshContent() {

    }

    /**
     * Static, so it is shared by every instance for the life of the process, keyed by categoryId;
     * an entry becomes true only after a successful network response.
     */
    public static HashMap<String, Boolean> loadedCategories = new HashMap<>();

    /**
     * putSerializable boxes the ints as Integer, which the getInt calls in createView read back
     * unchanged.
     */
    public static FloatWinFaceMixTabFragment newInstance(FaceTemplateCategory category, int pageNum, int colNum) {
        FloatWinFaceMixTabFragment fragment = new FloatWinFaceMixTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("ext_face_template", category);
        args.putSerializable("ext_page_num", pageNum);
        args.putSerializable("ext_col_num", colNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancelPreview() {
        closeWindow();
    }

    @Override
    public boolean doubleClick(DouTuHotImg douTuHotImg) {
        return onImageDoubleClick(douTuHotImg);
    }

    @Override
    public void imgPreview(View view, DouTuHotImg douTuHotImg, int position) {
        // Relies on rootView being measured; before layout getMeasuredHeight returns 0, leaving
        // only the 80 dp term.
        Point offset = FloatWinDoutuPreviewLayout.offsetOf(view, rootView, rootView.getMeasuredHeight() + ScreenUtil.dip2px(getActivity(), 80));
        showImagePreview(view, douTuHotImg, position, offset.x, offset.y);
    }

    @Override
    protected void initData() {
        // Without a category, adapter stays null, which is why onDestroy, getCurrentData and
        // setFaceOptions check it.
        if (category != null) {
            adapter = new FloatWinFaceEmojiAdapter(getActivity(), colNum);
            recyclerView.setAdapter(adapter);
            adapter.setDisplayMode(faceMode, faceStyle);
            // The face images are handed over only here; setFirstFaceImg and setFaceImgs called
            // later just store fields.
            adapter.setFaces(firstFaceImg, secondFaceImg, thirdFaceImg);

            adapter.setPreviewListener(this);
            adapter.setOnItemClickListener(this);

            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // For example, with currentPage 1 this requests page 2 over the network only.
                    loadPage(LoadType.PULL_UP, currentPage + 1);
                }
            }, recyclerView);

            // The first fragment opened for a category starts from cache then network; any later
            // one for the same categoryId starts from cache alone.
            if (isCategoryLoaded(category)) {
                loadPage(LoadType.CACHE_PRIORITY, 1);
            } else {
                loadPage(LoadType.FIRST_IN, 1);
            }
        }
    }

    @Override
    protected View[] getPreviewViews() {
        return new View[] { recyclerView };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Statistics are sent only for these two hosts; faceMode 1 is reported as single-person
        // and any other value as two-person.
        if (getActivity() instanceof NewFloatWindowActivity) {
            ReportEventCall.reportEventWithContent("FWFaceMixEmojiClick", faceMode == 1 ? "单人" : "双人");
            StatisticsUtil2.onEvent("FWFaceMixEmojiClick", (faceMode == 1 ? "单人" : "双人"));
            StatisticsUtil2.onEvent("FWFaceMixEmojiIdClick", this.adapter.getItem(position).mDouTuHotImg.listid);
        } else if (getActivity() instanceof DoutuFaceMixActivity) {
            StatisticsUtil2.onEvent("FWFaceMixEmojiClick", (faceMode == 1 ? "单人" : "双人"));
            // The id lookup is wrapped so that a failure there does not stop the rest of the click
            // handling.
            try {
                StatisticsUtil2.onEvent("AppFaceMixEmojiIdClick", this.adapter.getItem(position).mDouTuHotImg.listid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When faces are not ready, the else branch asks the host to select a candidate by the
        // adapter's face state instead of using the image.
        if (this.adapter.isFaceReady()) {
            final DoutuFloatWinFaceImage item = this.adapter.getItem(position);
            // An empty localPath means the mixed image has not been produced yet, so only a
            // progress toast is shown.
            if (!TextUtils.isEmpty(item.mDouTuHotImg.localPath)) {
                File dstDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
                // With no cache directory available, the click is silently ignored.
                if (dstDir == null) return;

                final File srcFile = new File(item.mDouTuHotImg.localPath);
                // A file already in the DOUTU cache directory is used in place; otherwise it is
                // copied there under the same name, e.g. /a/b/x.gif with cache dir /c becomes
                // /c/x.gif.
                if (srcFile.getParent().equals(dstDir.getAbsolutePath())) {
                    onImageSelected(item.mDouTuHotImg, new File(item.mDouTuHotImg.localPath));
                } else {
                    final File dstFile = new File(dstDir, srcFile.getName());
                    FileUtils.copyFileAsync(srcFile, dstFile, new TaskExecutor.Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean data) {
                            // On success localPath is rewritten, so the next click on this item
                            // takes the in-place branch; on failure onImageSelected still runs but
                            // with a null file.
                            if (data && dstFile.exists()) {
                                item.mDouTuHotImg.localPath = dstFile.getAbsolutePath();
                                onImageSelected(item.mDouTuHotImg, dstFile);
                            } else {
                                onImageSelected(item.mDouTuHotImg, null);
                            }
                        }
                    });
                }
            } else {
                ToastUtil.show("正在制作中...");
            }
        } else {
            // Any parent fragment is cast to FloatWinFaceMixFragment, so this fragment must only
            // be nested in that type.
            if (getParentFragment() != null) {
                ((FloatWinFaceMixFragment) getParentFragment()).selectCandidateByIndex(this.adapter.getFaceState());
            } else if (getActivity() != null && getActivity() instanceof DoutuFaceMixActivity) {
                ((DoutuFaceMixActivity) getActivity()).selectCandidate(this.adapter.getFaceState());
            }
        }
    }

    /**
     * Returns a new list each call, empty when there is no adapter or no data; the elements are
     * the adapter's own objects.
     */
    public List<DoutuFloatWinFaceImage> getCurrentData() {
        List<DoutuFloatWinFaceImage> list = new ArrayList<>();
        if (adapter != null && adapter.getData().size() > 0) {
            list.addAll(adapter.getData());
        }
        return list;
    }

    private boolean isCategoryLoaded(FaceTemplateCategory category) {
        if (category == null) return false;

        // A null category or a categoryId with no entry counts as not loaded.
        Boolean isLoaded = loadedCategories.get(category.categoryId);
        return isLoaded != null ? isLoaded : false;
    }

    private void markCategoryLoaded(FaceTemplateCategory category) {
        if (category != null) loadedCategories.put(category.categoryId, true);
    }

    private void loadPage(final LoadType loadType, final int page) {
        if (loadType == LoadType.FIRST_IN) showLoadingBar();

        // FIRST_IN maps to CACHE_NET, CACHE_PRIORITY to ONLY_CACHE, and PULL_UP or PULL_DOWN to
        // ONLY_NET.
        CachePolicy cachePolicy = loadType == LoadType.FIRST_IN
                ? CachePolicy.CACHE_NET : loadType == LoadType.CACHE_PRIORITY
                ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET;

        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // Responses arriving after the fragment has left its activity are dropped.
                if (getActivity() == null) {
                    return;
                }

                GetFaceCategoryListRsp rsp = response.getResponse(FaceTemplateListRequest.class);
                int errCode = response.resultCode;

                // Cache results are appended without changing currentPage, totalPages or load-more
                // state; an empty cache under CACHE_PRIORITY falls back to a network PULL_DOWN of
                // page 1, and under other load types it is ignored.
                if (response.dataFrom == DataFrom.Cache) {
                    if (rsp != null && rsp.list != null) {
                        hideLoading();
                        adapter.addData(convertToImages(rsp.list));
                    } else {
                        if (loadType == LoadType.CACHE_PRIORITY) {
                            loadPage(LoadType.PULL_DOWN, 1);
                        }
                    }
                } else {
                    hideLoading();

                    if (errCode == ResponseCode2.SUCCESS && rsp != null) {
                        // Marking here lets later fragments for this category open from cache
                        // first.
                        markCategoryLoaded(category);
                        currentPage = page;
                        totalPages = rsp.totalPageCount;
                        // FIRST_IN and PULL_DOWN replace the list, so items already appended from
                        // cache under FIRST_IN are cleared before the network page is added and
                        // are not shown twice.
                        if (loadType == LoadType.FIRST_IN || loadType == LoadType.PULL_DOWN) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (rsp.list != null) {
                            adapter.addData(convertToImages(rsp.list));

                            // The empty view is set only when the list is still empty after adding
                            // the response items.
                            if (adapter.getData().size() <= 0) {
                                adapter.setEmptyView(getDefaultEmptyView());
                            }
                        }
                    } else {
                        // The error view is set only when nothing is on screen; its retry hides
                        // the error layout and reloads page 1 from the network.
                        if (adapter.getData().size() <= 0) {
                            adapter.setEmptyView(createErrorView(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    errorLayout.setVisibility(View.GONE);
                                    loadPage(LoadType.PULL_DOWN, 1);
                                }
                            }));
                        }
                    }

                    if (loadType == LoadType.FIRST_IN) {
                        hideLoading();
                    } else if (loadType == LoadType.PULL_UP) {
                        // Example: with totalPageCount 3, page 2 completes normally. A
                        // successful page 3 sets currentPage to 3, which ends load-more. A failure
                        // leaves currentPage unchanged and reports loadMoreFail.
                        if (currentPage >= totalPages) {
                            adapter.loadMoreEnd();
                        } else if (errCode == ResponseCode2.SUCCESS) {
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreFail();
                        }
                    }
                }
            }
        }, cachePolicy, new FaceTemplateListRequest(faceMode, category.categoryId, page, pageNum));
    }

    /**
     * Each bean becomes a DouTuHotImg whose URL fills fpic and either the GIF thumb with pic_type
     * 2 or the static thumb with pic_type 1, chosen by isGifUrl; null or empty input gives an
     * empty list.
     */
    private List<DoutuFloatWinFaceImage> convertToImages(ArrayList<FaceCategoryListDataBean> info) {
        List<DoutuFloatWinFaceImage> data = new ArrayList<>();

        if (info == null || info.size() <= 0) return data;

        for (int i = 0; i < info.size(); i++) {
            FaceCategoryListDataBean faceCategoryListDataBean = info.get(i);
            DouTuHotImg douTuHotImg = new DouTuHotImg();
            douTuHotImg.listid = faceCategoryListDataBean.imgId;
            douTuHotImg.title = "表情编辑";
            douTuHotImg.fpic = faceCategoryListDataBean.imgUrl;
            if (UrlStringUtils.isGifUrl(douTuHotImg.fpic)) {
                douTuHotImg.pic_type = 2;//GIF
                douTuHotImg.fgif_thumb = faceCategoryListDataBean.imgUrl;
            } else {
                douTuHotImg.pic_type = 1;
                douTuHotImg.fthumb = faceCategoryListDataBean.imgUrl;
            }
            DoutuFloatWinFaceImage item = new DoutuFloatWinFaceImage(douTuHotImg, faceCategoryListDataBean);
            // Every converted item is flagged as local.
            item.mDouTuHotImg.isLocal = true;
            data.add(item);
        }

        return data;
    }

    private int faceMode;
    private int faceStyle;

    /**
     * Safe to call before or after initData: the values are stored either way and pushed to the
     * adapter only when it already exists.
     */
    public void setFaceOptions(int faceMode, int faceStyle) {
        this.faceMode = faceMode;
        this.faceStyle = faceStyle;
	    if (adapter != null) {
	        adapter.setDisplayMode(this.faceMode, this.faceStyle);
        }
    }

    /**
     * These face images are only stored; the adapter gets them once, in initData.
     */
    private FaceObjImg firstFaceImg, secondFaceImg, thirdFaceImg;
    public void setFirstFaceImg(FaceObjImg image) {
        firstFaceImg = image;
    }

    public void setFaceImgs(FaceObjImg second, FaceObjImg third) {
        secondFaceImg = second;
        thirdFaceImg = third;
    }
}
