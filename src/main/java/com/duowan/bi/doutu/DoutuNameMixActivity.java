/*
 * Shows a screen where the user types a name of up to four characters, keeps a row of recently
 * used names, and browses a paged three-column grid of name templates that the adapter draws with
 * that name. initViews binds the views, initData builds the adapter, seeds it with the stored last
 * name and starts the first page request, and bindListeners wires the input, buttons and retry
 * action; bindListeners depends on initData having already created nameAdapter. requestNameList
 * converts each page of template beans into grid items. Tapping an item that has a local file
 * copies it into the doutu cache directory if needed, then opens a popup over every item that has
 * a local file. Names are kept in FaceObjImg static storage, and the chip row in nameContainer
 * follows it.
 */
package com.duowan.bi.doutu;

import android.graphics.drawable.Animatable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FaceCategoryListDataBean;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.entity.GetFaceCategoryListRsp;
import com.duowan.bi.floatwindow.adapter.FloatWinEmojiAdapter;
import com.duowan.bi.floatwindow.adapter.FloatWinNameEmojiAdapter;
import com.duowan.bi.floatwindow.view.FloatWinErrorLayout;
import com.duowan.bi.floatwindow.view.FloatWinNameCandidateLayout;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.FaceWordTemplateListRequest;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.FileUtils;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.ViewUtil;
import com.dralavo.widget.recyclerview.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Serves as the adapter's item-click listener, the click listener for the clear and create
 * buttons, and the adapter's preview callback, which shows or hides the enlarged preview image.
 */
public class DoutuNameMixActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener, View.OnClickListener,
        FloatWinEmojiAdapter.OnItemPreviewListener {

    private RecyclerView recyclerView;
    private LinearLayout nameContainer; // 用户已输入的名字列表容器
    private FloatWinErrorLayout errorLayout;
    private ProgressBar loadingProgress;
    private EditText nameInput;
    private View clearInputButton;
    private View createButton;
    private View recentNameLayout; // 历史输入的名字容器区域

    private FloatWinNameEmojiAdapter nameAdapter;
    private DoutuImgPopupWindow imgPopupWindow;

    /**
     * currentPage and totalPages change only on a successful network reply; load-more always asks
     * for currentPage + 1, so a failed page is requested again on the next load-more.
     */
    private int currentPage = 1;
    private int totalPages = 2;

    private String lastUserName;
    /**
     * Built lazily by getCandidateLayoutParams, and the one instance is shared by every name chip.
     */
    private LinearLayout.LayoutParams candidateLayoutParams;  // 用户输入的通用宽高

    private SimpleDraweeView previewImage;
    private View previewLayout;

    @Override
    public boolean initViews() {
        setContentView(R.layout.doutu_name_mix_activity);

        previewImage = findViewById(R.id.doutu_preview_sdv);
        previewLayout = findViewById(R.id.doutu_preview_layout);
        loadingProgress = findViewById(R.id.loading_pb);
        nameInput = findViewById(R.id.name_input_et);
        nameContainer = findViewById(R.id.name_layot);
        clearInputButton = findViewById(R.id.btn_clear_name_input);
        createButton = findViewById(R.id.btn_create);
        recyclerView = findViewById(R.id.fw_brv);
        errorLayout = findViewById(R.id.error_layout);
        recentNameLayout = findViewById(R.id.recent_name_layout);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtil.dpToPx(this, 10f), true));

        return true;
    }

    @Override
    public void initData() {
        lastUserName = FaceObjImg.getLastUserName();
        nameAdapter = new FloatWinNameEmojiAdapter(this, 3);

        recyclerView.setAdapter(nameAdapter);
        // The adapter draws its templates with this name, so it is set before the first data
        // arrives and cells already bound are redrawn.
        nameAdapter.setUserName(lastUserName);
        nameAdapter.notifyDataSetChanged();
        nameAdapter.setOnItemClickListener(this);
        nameAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                requestNameList(LoadType.PULL_UP, currentPage + 1);
            }
        }, recyclerView);

        // FIRST_IN shows the spinner and uses the CACHE_NET policy, so a cached page can appear
        // before the network reply.
        requestNameList(LoadType.FIRST_IN, 1);

        setTitleText("名字表情包");
        // Builds the chip row from the stored names.
        loadUserNames();
    }

    @Override
    public void bindListeners() {
        clearInputButton.setOnClickListener(this);
        createButton.setOnClickListener(this);

        errorLayout.setOnBtnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                showLoadingProgress();
                // Retries page 1 as PULL_DOWN, which clears the grid before adding the page once
                // the reply succeeds.
                requestNameList(LoadType.PULL_DOWN, 1);
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            @Override
            public void afterTextChanged(Editable s){
                // Example: typing "abcde" leaves "abcd"; setText runs this watcher again with four
                // characters, so the second pass neither cuts nor shows the toast again.
                String name = s.toString().trim();
                if(name.length() > 4) {
                    name = name.substring(0, 4);
                    nameInput.setText(name);
                    nameInput.setSelection(name.length());
                    ToastUtil.show("最多只能4个字！");
                }
                // Create is enabled only while the trimmed name is non-empty, and the clear button
                // is shown on the same condition.
                if (TextUtils.isEmpty(name)) {
                    createButton.setEnabled(false);
                    clearInputButton.setVisibility(View.GONE);
                } else {
                    createButton.setEnabled(true);
                    clearInputButton.setVisibility(View.VISIBLE);
                }
            }
        });

        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter acts as a tap on create; returning false leaves the key event unconsumed,
                // so the EditText still handles it.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    createButton.performClick();
                }
                return false;
            }
        });

        // setInputName writes to nameAdapter, so this needs initData to have run first.
        setInputName(FaceObjImg.getLastUserName());
        nameAdapter.setPreviewListener(this);
    }

    /**
     * Shows the loading indicator; hideLoadingProgress hides it.
     */
    protected void showLoadingProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化通用样式
     */
    private LinearLayout.LayoutParams getCandidateLayoutParams() {
        // Chips are wrap-content wide and 30dp high, with a 10dp gap on the right.
        if (candidateLayoutParams == null) {
            candidateLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dpToPx(this, 30f));
            candidateLayoutParams.rightMargin = ScreenUtil.dpToPx(this, 10f);
        }
        return candidateLayoutParams;
    }

    protected void hideLoadingProgress() {
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The popup is shown unfocusable, so Back reaches the activity; it closes the popup first
        // and leaves the screen only when no popup is showing.
        if (imgPopupWindow != null && imgPopupWindow.isShowing()) {
            imgPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the popup free its resources after the activity is torn down.
        if (imgPopupWindow != null) {
            imgPopupWindow.release();
        }
    }

    private void setInputName(String name) {
        // A null name clears the field; the cursor moves to the end only when there is text, and
        // the adapter gets the same name and redraws.
        nameInput.setText(name);
        if (!TextUtils.isEmpty(name)) {
            nameInput.setSelection(name.length());
        }
        nameAdapter.setUserName(name);
        nameAdapter.notifyDataSetChanged();
    }

    private void addNameCandidate(String name, LinearLayout.LayoutParams lp) {
        addNameCandidateAt(name, -1, lp);
    }

    private void addNameCandidateAt(String name, int index, LinearLayout.LayoutParams lp) {
        FloatWinNameCandidateLayout nameCandidateLayout = new FloatWinNameCandidateLayout(DoutuNameMixActivity.this);
        nameCandidateLayout.setName(name);
        nameCandidateLayout.setOnClickListener(candidateClickListener);
        nameCandidateLayout.setOnDelClickListener(delClickListener);
        // -1 appends at the end; any other index inserts at the front, not at that index.
        if (index == -1) {
            nameContainer.addView(nameCandidateLayout, lp);
        } else {
            nameContainer.addView(nameCandidateLayout, 0, lp);   // 作为第一个增加到列表中
        }
        showRecentNameLayout();
    }

    private void showRecentNameLayout() {
        recentNameLayout.setVisibility(View.VISIBLE);
    }

    private void hideRecentNameLayout() {
        recentNameLayout.setVisibility(View.GONE);
    }

    /**
     * Attached to the delete control inside a chip, so the chip is the view's parent; the name is
     * removed from storage and from the row, and the recent-names area hides when no chip is left.
     */
    private View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FloatWinNameCandidateLayout layout = (FloatWinNameCandidateLayout) v.getParent();
            String name = layout.getName();
            FaceObjImg.delUserName(name);
            nameContainer.removeView((FloatWinNameCandidateLayout)v.getParent());
            if (nameContainer.getChildCount() == 0) {
                hideRecentNameLayout();
            }
        }
    };

    /**
     * A tapped chip moves to the front and becomes the current name in storage, in the input field
     * and in the adapter.
     */
    private View.OnClickListener candidateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {    // 重新将这个名字显示到列表的第一个
            nameContainer.removeView(v);
            String newName = ((FloatWinNameCandidateLayout) v).getName();
            FaceObjImg.updateUserName(newName);
            FaceObjImg.setLastUserName(newName);
            setInputName(newName);
            nameContainer.addView(v, 0);
        }
    };

    private void loadUserNames() {
        List<String> userNames = FaceObjImg.getAllUserName();
        // The row is cleared first so repeated calls do not duplicate chips; with no stored names,
        // no chip is added and the recent-names area keeps its visibility.
        nameContainer.removeAllViews();
        if (userNames.size() > 0) {
            for (String name : userNames) {
                addNameCandidate(name, getCandidateLayoutParams());
            }
        }
    }

    // 请求名字列表
    private void requestNameList(LoadType loadType, final int page) {
        if (loadType == LoadType.FIRST_IN) {
            showLoadingProgress();
        }
        // FIRST_IN maps to CACHE_NET, CACHE_PRIORITY to ONLY_CACHE, and PULL_UP or PULL_DOWN to
        // ONLY_NET.
        CachePolicy cachePolicy = (loadType == LoadType.FIRST_IN) ? CachePolicy.CACHE_NET
                : loadType == LoadType.CACHE_PRIORITY ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET;
        //跟名字相关的模版列表
        FaceWordTemplateListRequest request = new FaceWordTemplateListRequest(page, 40);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse r) {
                // A reply that arrives after the activity is destroyed is dropped before any view
                // is touched.
                if (isDestroyed()) {
                    return;
                }
                GetFaceCategoryListRsp rsp = r.getResponse(FaceWordTemplateListRequest.class);
                int responseCode = r.resultCode;
                // A cached reply only appends items and leaves paging state alone; if a cache-only
                // request misses, page 1 is fetched from the network. The return keeps the network
                // handling below from running on a cached reply.
                if (r.dataFrom == DataFrom.Cache) {
                    if(rsp!=null) {
                        hideLoadingProgress();
                        nameAdapter.addData(convertToImages(rsp.list));
                    } else if (loadType == LoadType.CACHE_PRIORITY) {   //如果缓存没取到，强制走网络
                        requestNameList(LoadType.PULL_DOWN, 1);
                    }
                    return;
                }
                hideLoadingProgress();
                // On success the requested page becomes currentPage; FIRST_IN and PULL_DOWN clear
                // the grid first, so cached items added earlier are replaced rather than doubled
                // when this network reply follows them.
                if (responseCode == ResponseCode2.SUCCESS && rsp != null) {
                    currentPage = page;
                    totalPages = rsp.totalPageCount;
                    if (loadType == LoadType.FIRST_IN || loadType == LoadType.PULL_DOWN) {
                        nameAdapter.getData().clear();
                        nameAdapter.notifyDataSetChanged();
                    }
                    if (rsp.list != null) {
                        nameAdapter.addData(convertToImages(rsp.list));
                    }
                } else {
                    // A failure shows the error layout only when the grid is empty, so items
                    // already loaded stay visible.
                    if (nameAdapter.getData().size() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }

                // 结束刷新和加载的状态
                if (loadType == LoadType.FIRST_IN) {
                    hideLoadingProgress();
                } else if (loadType == LoadType.PULL_UP) {
                    // Example: with totalPageCount 3, a successful reply for page 3 sets
                    // currentPage to 3 and ends load-more.
                    if (currentPage >= totalPages) {
                        nameAdapter.loadMoreEnd();
                    } else if (responseCode == ResponseCode2.SUCCESS){
                        nameAdapter.loadMoreComplete();
                    } else {
                        nameAdapter.loadMoreFail();
                    }
                }
            }
        }, cachePolicy, request);
    }

    /**
     * Returns an empty list, not null, for null or empty input; every item is flagged local and
     * keeps its bean alongside.
     */
    private List<DoutuFloatWinFaceImage> convertToImages(ArrayList<FaceCategoryListDataBean> dates) {
        List<DoutuFloatWinFaceImage> images = new ArrayList<>();
        if (dates != null && dates.size() > 0) {
            for (int i = 0; i < dates.size(); i++) {
                FaceCategoryListDataBean date = dates.get(i);
                DouTuHotImg image = new DouTuHotImg();
                image.listid = date.imgId;
                image.title = "表情编辑";
                image.fpic = date.imgUrl;
                // GIF URLs become type 2 with the URL as the GIF thumbnail, and all other URLs
                // become type 1 with the URL as the static thumbnail; imgPreview picks its URL by
                // this type.
                if(UrlStringUtils.isGif(date.imgUrl)) {
                    image.pic_type = 2; // 动态图
                    image.fgif_thumb = date.imgUrl;
                } else {
                    image.pic_type = 1; // 默认
                    image.fthumb = date.imgUrl;
                }
                DoutuFloatWinFaceImage faceImage = new DoutuFloatWinFaceImage(image, date);
                faceImage.mDouTuHotImg.isLocal = true; // 标识这是本地模版数据
                images.add(faceImage);
            }
        }
        return images;
    }

    /**
     * 点击item
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (nameAdapter.hasUserName()) { // 有名字
            final DoutuFloatWinFaceImage item = nameAdapter.getItem(position);
            // An item without a local path has not been produced yet, so only an in-progress toast
            // is shown.
            if (item.mDouTuHotImg != null && !TextUtils.isEmpty(item.mDouTuHotImg.localPath)) {
                final File source = new File(item.mDouTuHotImg.localPath);
                File targetParent = CommonUtils.getCacheDir(CommonUtils.CacheFileType.DOUTU);
                // When the cache directory is null, the tap does nothing.
                if(targetParent != null) {
                    // A file already in the cache directory is used as it is; any other file is
                    // copied there under the same name. A successful copy stores the new path, so
                    // the next tap skips the copy.
                    if (source.getParent().equals(targetParent.getAbsolutePath())) {
                        onImageReady(item.mDouTuHotImg, new File(item.mDouTuHotImg.localPath));
                    } else {
                        final File targetFile = new File(targetParent, source.getName());
                        FileUtils.copyFileAsync(source, targetFile, new TaskExecutor.Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean r) {
                                if(r && targetFile.exists()) {
                                    item.mDouTuHotImg.localPath = targetFile.getAbsolutePath();
                                    onImageReady(item.mDouTuHotImg, targetFile);
                                } else {
                                    // A failed copy passes null, which makes onImageReady request
                                    // storage permission instead of opening the popup.
                                    onImageReady(item.mDouTuHotImg, null);
                                }
                            }
                        });
                    }
                }
            } else {
                ToastUtil.showInfo("正在制作中...");
            }
        } else {
            ToastUtil.show("请先输入名字");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear_name_input:
                // Clearing empties the stored last name, the input field and the adapter's name,
                // but the chip row keeps its entries.
                FaceObjImg.setLastUserName("");
                setInputName(null);
                break;
            case R.id.btn_create:
                String name = nameInput.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    boolean find = false;
                    for (int i = 0; i < nameContainer.getChildCount(); i++) {
                        FloatWinNameCandidateLayout candidateText = (FloatWinNameCandidateLayout) nameContainer.getChildAt(i);
                        if (name.equals(candidateText.getName())) {
                            find = true;
                            // Reusing the chip's click handler moves the existing chip to the
                            // front and sets the stored name, input and adapter, so the name is
                            // not added twice.
                            candidateText.performClick();  // 要保持各个列表中是同一个值
                            break;
                        }
                    }
                    if (!find) {
                        FaceObjImg.updateUserName(name);
                        FaceObjImg.setLastUserName(name);
                        addNameCandidateAt(name, 0, getCandidateLayoutParams());
                        nameAdapter.setUserName(name);
                        nameAdapter.notifyDataSetChanged();
                        // Example: creating a ninth name inserts it at the front, and the chip now
                        // at index 8 (the last in row order) is removed from the row.
                        if (nameContainer.getChildCount() > 8) {  // 最多保留8个
                            nameContainer.removeViewAt(nameContainer.getChildCount()-1);
                        }
                    }
                    ViewUtil.hideSoftInput(this, createButton);
                }
                break;
        }
    }

    /**
     * targetFile 为 null 表示复制到缓存目录失败
     */
    public void onImageReady(DouTuHotImg mImage, File targetFile) {
        if (mImage != null) {
            if (targetFile == null) {
                PermissionUtils.requestStoragePermission(this, 1);
            } else {
                showImgPopup(recyclerView, mImage);
                StatisticsUtil2.reportEvent(this, "ZBEmojiChangeNameCountClicked");
            }
        }
    }

    @Override
    public boolean doubleClick(DouTuHotImg image) {
        return false;
    }

    private void showImgPopup(View rootView, final DouTuHotImg image) {
        if (imgPopupWindow == null) {
            // The popup is built once, then reused with a fresh image list on each show; its
            // share, dismiss and uncollect listeners do nothing.
            imgPopupWindow = new DoutuImgPopupWindow(this, 3, 2);
            imgPopupWindow.setKeyword("ZBEmojiChangeNameCountClicked");
            imgPopupWindow.setShareFileListener(new DoutuImgPopupWindow.IFinalShareFileListener() {
                @Override
                public void finalShareFile(File file) {

                }
            });
            imgPopupWindow.setDismissListener(new DoutuImgPopupWindow.OnImgPopupWindowDismissListener() {
                @Override
                public void onDismiss(int listId) {
                }
            });
            imgPopupWindow.setUncollectListener(new DoutuImgPopupWindow.OnUncollectListener() {
                @Override
                public void uncollectEmoticon(DouTuHotImg image) {
                }
            });
        }
        // 获取全部有数据的表情
        int position = 0;
        ArrayList<DouTuHotImg> images = new ArrayList<>();
        List<DoutuFloatWinFaceImage> allHotImage = nameAdapter.getData();
        for (int i=0; i<allHotImage.size(); i++) {
            DoutuFloatWinFaceImage douTuHotImg =  allHotImage.get(i);
            // The match is by reference. position is the item's index in the popup's image list.
            if(image == douTuHotImg.mDouTuHotImg) {
                position = images.size();
            }
            if (!TextUtils.isEmpty(douTuHotImg.mDouTuHotImg.localPath)) {
                // Copies are type 1, and every URL field points at the local file, so the popup
                // shows only the produced files.
                DouTuHotImg hotImg = new DouTuHotImg();
                hotImg.id = douTuHotImg.mDouTuHotImg.id;
                hotImg.pic_type = 1;
                hotImg.localPath = douTuHotImg.mDouTuHotImg.localPath;
                hotImg.fthumb = douTuHotImg.mDouTuHotImg.localPath;
                hotImg.fgif_thumb = douTuHotImg.mDouTuHotImg.localPath;
                hotImg.fpic = douTuHotImg.mDouTuHotImg.localPath;
                images.add(hotImg);
            }
        }
        imgPopupWindow.setImagesAt(images, position);
        imgPopupWindow.setFocusable(false);
        imgPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void cancelPreview() {
        previewLayout.setVisibility(View.GONE);
    }

    @Override
    public void imgPreview(View v, DouTuHotImg item, int position) {
        String  url = null;
        // A local item with a path previews that file; otherwise a type 2 item uses the GIF
        // thumbnail and a type 1 item the static one. With no usable URL, no preview is shown.
        if (item.isLocal && !TextUtils.isEmpty(item.localPath)) {
            url = item.localPath;
        } else if (item.pic_type == 2 && !TextUtils.isEmpty(item.fgif_thumb)) {
            url = item.fgif_thumb;
        } else if (item.pic_type == 1 && !TextUtils.isEmpty(item.fthumb)) {
            url = item.fthumb;
        }
        if (!TextUtils.isEmpty(url)) {
            previewLayout.setVisibility(View.VISIBLE);
            ImageSelectorUtil.loadImage(previewImage, url, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    if (imageInfo != null) {
                        // The preview is the screen width minus 80dp, with the height scaled to
                        // keep the aspect ratio. Example: a 1080px screen at density 3 gives 1080
                        // - 240 = 840, and a 400x300 image gets 300*840/400 = 630; multiplying
                        // before dividing keeps integer precision.
                        int w = getResources().getDisplayMetrics().widthPixels - DensityUtil2.dpToPx(80f, getResources().getDisplayMetrics());
                        int h = imageInfo.getHeight() * w / imageInfo.getWidth();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
                        params.width = w;
                        params.height = h;
                        previewImage.setLayoutParams(params);
                    }
                }
            });
        }
    }
}
