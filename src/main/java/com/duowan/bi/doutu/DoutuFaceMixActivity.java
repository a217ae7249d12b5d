/*
 * Hosts the face-swap sticker screen: the user picks one face or a pair of faces, and a paged,
 * tabbed grid of templates is shown with those faces applied. Setup runs through initViews,
 * bindListeners and initData, which loads the user's faces and the template categories for the
 * current face count. Picks made in the face picker come back through faceSelected or
 * faceLoadSuccess, which fill the candidate slots and pass their faces to the pager adapter.
 * Settings changes and EventBus events clear the adapter and reload templates for the new count
 * and style. Tapping a template can open a preview or a popup built from the current page's local
 * images.
 */
package com.duowan.bi.doutu;

import android.graphics.drawable.Animatable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.doutu.bean.DoutuFloatWinFaceImage;
import com.duowan.bi.doutu.view.DoutuImgPopupWindow;
import com.duowan.bi.ebevent.AddFaceEvent;
import com.duowan.bi.ebevent.FaceModeEvent;
import com.duowan.bi.ebevent.FaceSelectEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.DouTuHotImg;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.entity.FaceTemplateCategory;
import com.duowan.bi.floatwindow.FloatWinCreateFaceObjActivity;
import com.duowan.bi.floatwindow.adapter.FloatWinFaceTempatePagerAdapter;
import com.duowan.bi.floatwindow.view.FloatWinErrorLayout;
import com.duowan.bi.floatwindow.view.FloatWinFaceCandidateLayoutNew;
import com.duowan.bi.floatwindow.view.FloatWinFaceSelectLayoutNew;
import com.duowan.bi.floatwindow.view.FloatWinFaceSettingLayout;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.FaceTemplateRequest;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.FP;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.PermissionUtils;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.flyco.tablayout.SlidingTabLayout;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.Method;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 表情包换脸界面
 */
public class DoutuFaceMixActivity extends BaseActivity implements View.OnClickListener, FloatWinFaceSettingLayout.OnFloatWinFaceSettingChangeListener, FloatWinFaceSelectLayoutNew.OnFaceOperateListener {

    private View previewLayout;
    private SimpleDraweeView previewImage;

    /**
     * Holds the two pair slots; it is shown only in mode 2, in place of singleCandidate.
     */
    private View duetFaceLayout; // 双人脸的预览
    private ViewPager viewPager;

    private SlidingTabLayout categoryTabLayout;
    private View settingButton;
    private FloatWinFaceSelectLayoutNew faceSelectLayout;
    private FloatWinFaceSettingLayout faceSettingLayout;
    private View faceSettingPanel;
    private View closeSettingButton;

    protected FloatWinErrorLayout errorLayout;
    private ProgressBar loadingBar;

    private FloatWinFaceCandidateLayoutNew singleCandidate;
    /**
     * Slot given role 1 in initData. Clicking it sets the other pair slot's state to 1 before the
     * picker opens.
     */
    private FloatWinFaceCandidateLayoutNew attackerCandidate;
    private FloatWinFaceCandidateLayoutNew victimCandidate;
    /**
     * Last slot the user clicked or that selectCandidate chose. A FaceSelectEvent clicks it again
     * to reopen the picker after a face is created.
     */
    private FloatWinFaceCandidateLayoutNew selectedCandidate;

    private FloatWinFaceTempatePagerAdapter pagerAdapter;
    private DoutuImgPopupWindow imgPopupWindow;

    private TextView editButton, okButton;
    /**
     * Face count the screen was last set to (1 or 2). loadFaceTemplates drops any response whose
     * request mode no longer matches it. The value 1 holds only until initData overwrites it.
     */
    private int faceMode = 1;


    public void hidePreview() {
        previewLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost open layer first: the settings panel, then the face picker if
        // handleBack consumes it, then the image popup, and only then the activity itself.
        if (faceSettingPanel.getVisibility() == View.VISIBLE) {
            faceSettingPanel.setVisibility(View.GONE);
            faceSettingLayout.hide();
        } else if (faceSelectLayout.handleBack()) {
            // do nothing
        } else if (imgPopupWindow != null && imgPopupWindow.isShowing()) {
            imgPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The picker's own button row is hidden in initViews, so these header buttons swap
            // their own visibility and forward the tap to the picker's hidden buttons.
            case R.id.btn_edit:
                setEditMode(true);
                faceSelectLayout.editButton.performClick();
                break;
            case R.id.btn_ok:
                setEditMode(false);
                faceSelectLayout.okButton.performClick();
                break;
            case R.id.btn_setting:
                faceSettingPanel.setVisibility(View.VISIBLE);
                faceSettingLayout.show(this, null);
                break;
            case R.id.btn_close_setting:
                faceSettingPanel.setVisibility(View.GONE);
                faceSettingLayout.hide();
                break;
            case R.id.doutu_face_setting_layout:
                faceSettingPanel.setVisibility(View.GONE);
                faceSettingLayout.hide();
                break;
            case R.id.face_candidate_single:
                // A slot tap with no user profile sends the user to log in instead of opening the
                // picker.
                if (UserModel.getUserProfile() == null) {
                    ImageViewerLauncher.toLogin(this);
                } else {
                    handleCandidateClick((FloatWinFaceCandidateLayoutNew) v);
                }
                break;

            case R.id.face_candidate_attacker:
                if (UserModel.getUserProfile() == null) {
                    ImageViewerLauncher.toLogin(this);
                } else {
                    victimCandidate.setCandidateState(1);
                    handleCandidateClick((FloatWinFaceCandidateLayoutNew) v);
                }
                break;

            case R.id.face_candidate_victim:
                if (UserModel.getUserProfile() == null) {
                    ImageViewerLauncher.toLogin(this);
                } else {
                    attackerCandidate.setCandidateState(1);
                    handleCandidateClick((FloatWinFaceCandidateLayoutNew) v);
                }

                break;


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in bindListeners. Without it the destroyed activity would go
        // on receiving events.
        EventBus.getDefault().unregister(this);
        if (imgPopupWindow != null) {
            imgPopupWindow.release();
        }
    }

    @Subscribe
    public void onEventMainThread(FaceModeEvent event) {
        int newFaceStyle = event.faceStyle;
        // The face count is read from FaceObjImg rather than the event. Only the style comes from
        // the event.
        int newFaceMode = FaceObjImg.getFaceIssued();
        faceSelectLayout.setFaceStyle(newFaceStyle);
        singleCandidate.onRoleChanged(newFaceStyle);
        attackerCandidate.onRoleChanged(newFaceStyle);
        victimCandidate.onRoleChanged(newFaceStyle);
        // Clearing first keeps tabs from the old style from being mixed with the reloaded ones.
        pagerAdapter.clearCategories();
        pagerAdapter.setFaceModeAndStyle(newFaceMode, newFaceStyle);
        loadFaceTemplates(LoadType.CACHE_PRIORITY, newFaceMode);
    }

    @Override
    public void faceDelete(FaceObjImg delFace) {
        // After a delete, the remaining list is run through the same slot-matching path as a fresh
        // load, so a slot that held the deleted face gets updated.
        faceLoadSuccess(faceSelectLayout.getUserFaceList());
    }

    @Override
    public void faceSelected(FaceObjImg candidate, String candidateFacePath, int pos) {
        // Passing true shows a hint when a pair slot is still empty.
        refreshTemplates(true);
    }

    @Override
    public int getPageId() {
        return 1;
    }

    @Override
    public void faceLoadSuccess(List<FaceObjImg> faceList) {
        // Both updates always run, so single and pair slots stay in step with the list. The
        // templates are redrawn only when the slots of the active mode changed.
        boolean singleChanged = updateSingleCandidate(faceList);
        boolean pairChanged = updateCandidates(faceList);

        if (FaceObjImg.getFaceIssued() == 1) {
            if (singleChanged) {
                refreshTemplates(false);
            }
        } else if (pairChanged) {
            refreshTemplates(false);
        }
    }

    @Override
    public void initData() {
        // The picker list is set up before loadFaces below fills it.
        faceSelectLayout.initList(5, 20);
        pagerAdapter = new FloatWinFaceTempatePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setItemsPerPage(40);
        pagerAdapter.setSpanCount(3);
        // The adapter must be attached to the pager before the tab strip binds to it, or the tabs
        // would have no pages to read.
        categoryTabLayout.setViewPager(viewPager);
        // Roles 1, 2 and 0 are the keys findSavedFace and selectCandidate use to tell the three
        // slots apart.
        attackerCandidate.setCandidateRole(1);
        victimCandidate.setCandidateRole(2);
        singleCandidate.setCandidateRole(0);
        faceMode = FaceObjImg.getFaceIssued();
        // Only counts 1 and 2 change visibility. Any other value leaves the layout's default
        // visibility.
        if (FaceObjImg.getFaceIssued() == 1) {
            singleCandidate.setVisibility(View.VISIBLE);
            duetFaceLayout.setVisibility(View.GONE);
        } else if (FaceObjImg.getFaceIssued() == 2) {
            singleCandidate.setVisibility(View.GONE);
            duetFaceLayout.setVisibility(View.VISIBLE);
        }
        loadFaceTemplates(LoadType.FIRST_IN, faceMode);
        faceSelectLayout.loadFaces(this, this, LoadType.FIRST_IN);
        setTitleText("换脸表情包");
    }

    @Override
    public void bindListeners() {
        editButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        closeSettingButton.setOnClickListener(this);
        faceSettingPanel.setOnClickListener(this);
        attackerCandidate.setOnClickListener(this);
        victimCandidate.setOnClickListener(this);
        singleCandidate.setOnClickListener(this);
        faceSettingLayout.setSettingChangeListener(this);
        faceSelectLayout.setFaceOperateListener(this);
        // Runs when the picker closes: it brings back the settings button and hides both edit-mode
        // buttons that handleCandidateClick showed.
        faceSelectLayout.setOnCloseListener(new Method.Func<Void>() {
            @Override
            public Void invoke() {
                settingButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                return null;
            }
        });
        faceSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                faceSelectLayout.hide();
            }
        });
        // Registered here and released in onDestroy. The three @Subscribe handlers depend on it.
        EventBus.getDefault().register(this);
        errorLayout.setOnBtnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reloads both the user's faces and the templates with PULL_DOWN, so the
                // template request goes to the network only.
                errorLayout.setVisibility(View.GONE);
                showLoadingBar();
                faceSelectLayout.loadFaces(DoutuFaceMixActivity.this, DoutuFaceMixActivity.this, LoadType.PULL_DOWN);
                loadFaceTemplates(LoadType.PULL_DOWN, faceMode);
            }
        });
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.doutu_face_mix_activity);

        previewImage = findViewById(R.id.doutu_preview_sdv);
        previewLayout = findViewById(R.id.doutu_preview_layout);
        loadingBar = findViewById(R.id.loading_pb);
        categoryTabLayout = findViewById(R.id.category_tablayout);
        viewPager = findViewById(R.id.doutu_viewpager);
        settingButton = findViewById(R.id.btn_setting);
        faceSelectLayout = findViewById(R.id.face_select_layout);
        faceSettingLayout = findViewById(R.id.face_setting_layout);
        faceSettingPanel = findViewById(R.id.doutu_face_setting_layout);
        duetFaceLayout = findViewById(R.id.duet_face_layout);
        closeSettingButton = findViewById(R.id.btn_close_setting);
        attackerCandidate = findViewById(R.id.face_candidate_attacker);
        victimCandidate = findViewById(R.id.face_candidate_victim);
        singleCandidate = findViewById(R.id.face_candidate_single);
        errorLayout = findViewById(R.id.error_layout);
        editButton = findViewById(R.id.btn_edit);
        okButton = findViewById(R.id.btn_ok);
        // The picker's own buttons are hidden because this screen's btn_edit and btn_ok stand in
        // for them.
        faceSelectLayout.setBtnLayoutVisibility(View.GONE);
        faceSelectLayout.setFrom("from_app");
        faceSettingLayout.setCloseBtnVisibility(View.GONE);
        return true;
    }

    protected void showLoadingBar() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
    }

    private void setEditMode(boolean isEdit) {
        if (isEdit) {
            editButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        }

    }

    /**
     * Only FIRST_IN shows the loading bar and lets the cache answer first. Every other load type
     * asks the network only.
     */
    private void loadFaceTemplates(final LoadType loadType, final int mode) {
        if (loadType == LoadType.FIRST_IN)
            showLoadingBar();

        CachePolicy cachePolicy = (loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET : CachePolicy.ONLY_NET);
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // A response is dropped if the activity is gone or the face count changed while
                // the request was in flight.
                if (isDestroyed() || mode != faceMode) return;


                ArrayList<FaceTemplateCategory> categoryList = response.getResponse(FaceTemplateRequest.class);
                // A cached result is appended only when it is non-empty. A network result replaces
                // the tabs, and the error layout shows when no tabs remain after it.
                if (response.dataFrom == DataFrom.Cache) {
                    // 显示缓存数据
                    if (!FP.empty(categoryList)) {
                        hideLoadingBar();
                        pagerAdapter.appendCategories(categoryList, true);
                        categoryTabLayout.notifyDataSetChanged();
                    }
                } else {
                    hideLoadingBar();
                    if (!FP.empty(categoryList)) {
                        pagerAdapter.clearCategories();
                        pagerAdapter.updateCategories(categoryList, true);
                        categoryTabLayout.notifyDataSetChanged();
                    }
                    // 网络加载
                    if (pagerAdapter.getCount() <= 0) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, cachePolicy, new FaceTemplateRequest(mode));

    }

    @Override
    public void onFaceSettingChange(int faceModeOld, int faceModeNew, int styleOld, int styleNew) {
        boolean tabNeedRefresh = false;
        // 人脸数量变化
        if (faceModeOld != faceModeNew) {
            faceMode = faceModeNew;
            if (faceModeNew == 2) {
                singleCandidate.setVisibility(View.GONE);
                duetFaceLayout.setVisibility(View.VISIBLE);
                updateCandidates(faceSelectLayout.getUserFaceList());
                pagerAdapter.setPairFaceImgs(attackerCandidate.getFaceObj(), victimCandidate.getFaceObj());
            } else if (faceModeNew == 1) {
                duetFaceLayout.setVisibility(View.GONE);
                singleCandidate.setVisibility(View.VISIBLE);
                updateSingleCandidate(faceSelectLayout.getUserFaceList());
                pagerAdapter.setSingleFaceImg(singleCandidate.getFaceObj());
            }
            tabNeedRefresh = true;
        }
        // 风格切换
        if (styleOld != styleNew) {
            // Style 1 needs colorFaceUrl, so any slot whose face lacks one is emptied before the
            // new style applies.
            resetInvalidCandidate(attackerCandidate, styleNew);
            resetInvalidCandidate(victimCandidate, styleNew);
            resetInvalidCandidate(singleCandidate, styleNew);
            faceSelectLayout.setFaceStyle(styleNew);
            singleCandidate.onRoleChanged(styleNew);
            attackerCandidate.onRoleChanged(styleNew);
            victimCandidate.onRoleChanged(styleNew);
            tabNeedRefresh = true;
        }


        // Runs after both checks so that changing count and style together triggers one reload,
        // not two.
        if (tabNeedRefresh) {
            pagerAdapter.clearCategories();
            pagerAdapter.setFaceModeAndStyle(faceModeNew, styleNew);
            loadFaceTemplates(LoadType.CACHE_PRIORITY, faceModeNew);
        }

    }

    /**
     * With several faces saved, the picker opens for this slot and the header switches to edit
     * controls. Otherwise the flow goes straight to face creation.
     */
    private void handleCandidateClick(FloatWinFaceCandidateLayoutNew candidateLayoutNew) {
        selectedCandidate = candidateLayoutNew;
        if (faceSelectLayout.hasMultipleFaces()) {
            // 显示候选人脸
            faceSelectLayout.show(candidateLayoutNew);
            settingButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        } else {
            // 创建脸
            EventBus.getDefault().post(new AddFaceEvent());
            FloatWinCreateFaceObjActivity.start(this, "from_app"); // 启动创建脸
        }
    }


    @Subscribe
    public void onEventMainThread(UserProfileEvent event) {
        // The user changed, so the picker reloads its faces from the network.
        faceSelectLayout.reloadFaces(LoadType.PULL_DOWN);
    }

    /**
     * Pushes the current slot faces into the adapter, then hands the adapter its existing
     * categories again so the pages show the new faces.
     */
    private void refreshTemplates(boolean needToast) {
        if (FaceObjImg.getFaceIssued() == 1) {
            pagerAdapter.setSingleFaceImg(singleCandidate.getFaceObj());
        } else if (FaceObjImg.getFaceIssued() == 2) {
            pagerAdapter.setPairFaceImgs(attackerCandidate.getFaceObj(), victimCandidate.getFaceObj());
            // The hint names whichever side is empty, checking the role-1 slot first.
            if ((attackerCandidate.getFaceObj() == null || victimCandidate.getFaceObj() == null) && needToast) {
                ToastUtil.showHint(attackerCandidate.getFaceObj() == null ? "请继续设置\"攻\"方人脸" : "请继续设置\"受\"方人脸");
            }
        }


        if (pagerAdapter.getCount() > 0) {
            ArrayList<FaceTemplateCategory> categories = pagerAdapter.getCategories();
            pagerAdapter.appendCategories(categories, true);
            categoryTabLayout.notifyDataSetChanged();
        }
    }

    public void showPreview(DouTuHotImg douTuHotImg) {
        String templatePath = null;
        // Picks the path in priority order: the local file, then the GIF thumbnail when pic_type
        // is 2, then the static thumbnail when pic_type is 1. If none apply, no preview is shown.
        if (douTuHotImg.isLocal && !TextUtils.isEmpty(douTuHotImg.localPath)) {
            templatePath = douTuHotImg.localPath;
        } else if (douTuHotImg.pic_type == 2 && !TextUtils.isEmpty(douTuHotImg.fgif_thumb)) {
            templatePath = douTuHotImg.fgif_thumb;
        } else if (douTuHotImg.pic_type == 1 && !TextUtils.isEmpty(douTuHotImg.fthumb)) {
            templatePath = douTuHotImg.fthumb;
        }
        if (!TextUtils.isEmpty(templatePath)) {
            previewLayout.setVisibility(View.VISIBLE);
            // 调整预览图的大小,使用更大的尺寸来显示
            ImageSelectorUtil.loadImage(previewImage, templatePath, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @javax.annotation.Nullable ImageInfo imageInfo, @javax.annotation.Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (imageInfo != null) {
                        DisplayMetrics metrics = DoutuFaceMixActivity.this.getResources().getDisplayMetrics();
                        // The preview fills the screen width minus 80dp and keeps the image's
                        // aspect ratio. Example: 1080px wide at density 3 gives 1080−240 = 840px;
                        // a 400×300 image then gets height 840·300/400 = 630px, using integer
                        // division.
                        int width = metrics.widthPixels - DensityUtil2.dpToPx(80.0F, metrics);
                        int height = width * imageInfo.getHeight() / imageInfo.getWidth();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) previewImage.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = height;
                        previewImage.setLayoutParams(layoutParams);
                    }
                }
            });

        }
    }

    @Subscribe
    public void onEventMainThread(FaceSelectEvent event) {
        faceSelectLayout.addFaceFromEvent(event);
        faceSelectLayout.reloadFaces(LoadType.PULL_DOWN);
        // After a new face arrives, clicking the remembered slot again reopens the picker, or the
        // creation flow, unless the picker is already showing.
        if (selectedCandidate != null && !faceSelectLayout.isShowing())
            selectedCandidate.performClick();
    }

    /**
     * Maps the role dropped on a slot (1, 2 or 0) to that slot and opens the picker for it. Any
     * other role leaves selectedCandidate as it was. The toast depends on whether several faces
     * already exist.
     */
    public void selectCandidate(int droppedRole) {
        if (UserModel.isLogined()) {
            switch (droppedRole) {
                case 1:
                    selectedCandidate = attackerCandidate;
                    break;
                case 2:
                    selectedCandidate = victimCandidate;
                    break;
                case 0:
                    selectedCandidate = singleCandidate;
                    break;
                default:
                    // do nothing
                    break;
            }
            faceSelectLayout.show(selectedCandidate);
            if (faceSelectLayout.hasMultipleFaces()) {
                ToastUtil.show("请先选择人脸~");
            } else {
                ToastUtil.show("请点击＋创建一个脸");
            }
        } else {
            ToastUtil.show("请先选择人脸~");
        }
    }

    public void onImageFileReady(DouTuHotImg douTuHotImg, File imageFile) {
        if (douTuHotImg != null) {
            // A null file is handled by asking for storage permission with request code 1. The
            // popup opens only when the file exists.
            if (imageFile == null) {
                PermissionUtils.requestStoragePermission(DoutuFaceMixActivity.this, 1);
            } else {
                showPreviewPopup(viewPager, douTuHotImg);
            }
        }
    }

    public boolean isEditable(DouTuHotImg hotImg) {
        return false;
    }

    private void resetInvalidCandidate(FloatWinFaceCandidateLayoutNew candidateLayoutNew, int faceStyle) {
        if (faceStyle == 1
                && candidateLayoutNew.getFaceObj() != null
                && TextUtils.isEmpty(candidateLayoutNew.getFaceObj().colorFaceUrl)) {
            candidateLayoutNew.setFaceObj(null);
        }
    }

    private boolean updateCandidates(List<FaceObjImg> faceList) {
        boolean changed = true;
        FaceObjImg attackFace = FloatWinFaceCandidateLayoutNew.findSavedFace(faceList, 1);
        FaceObjImg victimFace = FloatWinFaceCandidateLayoutNew.findSavedFace(faceList, 2);
        // Faces are compared by reference. If either slot differs, both are reassigned and true is
        // returned.
        if (attackerCandidate.getFaceObj() != attackFace || victimCandidate.getFaceObj() != victimFace) {
            attackerCandidate.setFaceObj(attackFace);
            victimCandidate.setFaceObj(victimFace);
        } else {
            changed = false;
        }
        return changed;
    }

    private boolean updateSingleCandidate(List<FaceObjImg> faceList) {
        boolean changed = false;
        FaceObjImg singleFace = FloatWinFaceCandidateLayoutNew.findSavedFace(faceList, 0);
        if (singleCandidate.getFaceObj() != singleFace) {
            changed = true;
            singleCandidate.setFaceObj(singleFace);
        }
        return changed;
    }

    private void showPreviewPopup(View v, DouTuHotImg douTuHotImg) {
        // The popup is built once on first use and then reused. Its share, dismiss and uncollect
        // callbacks do nothing here.
        if (imgPopupWindow == null) {
            imgPopupWindow = new DoutuImgPopupWindow(this, 3, 2);
            imgPopupWindow.setKeyword("ZBEmojiChangeFaceCountClicked");
            imgPopupWindow.setShareFileListener(new DoutuImgPopupWindow.IFinalShareFileListener() {
                @Override
                public void finalShareFile(File file) {

                }
            });
            imgPopupWindow.setDismissListener(new DoutuImgPopupWindow.OnImgPopupWindowDismissListener() {
                @Override
                public void onDismiss(int position) {

                }
            });
            imgPopupWindow.setUncollectListener(new DoutuImgPopupWindow.OnUncollectListener() {
                @Override
                public void uncollectEmoticon(DouTuHotImg douTuHotImg) {

                }
            });
        }
        ArrayList<DouTuHotImg> douTuHotImgs = new ArrayList<>();
        List<DoutuFloatWinFaceImage> currentFragmentImages = pagerAdapter.getCurrentFragmentImages();
        int position = 0;
        for (int i = 0; i < currentFragmentImages.size(); i++) {
            DoutuFloatWinFaceImage img = currentFragmentImages.get(i);
            // The popup lists only images that have a local path, so the start position counts
            // only those. Example: pages [A local, B remote, C local] with C tapped gives position
            // 1. A tapped image with no local path leaves the position at 0.
            if (douTuHotImg == img.mDouTuHotImg && !TextUtils.isEmpty(img.mDouTuHotImg.localPath)) {
                position = douTuHotImgs.size();
            }
            if (!TextUtils.isEmpty(img.mDouTuHotImg.localPath)) {
                // Each listed entry is a new DouTuHotImg whose path fields all point at the local
                // file, with pic_type set to 1.
                DouTuHotImg localImg = new DouTuHotImg();
                localImg.id = img.mDouTuHotImg.id;
                localImg.pic_type = 1;
                localImg.localPath = img.mDouTuHotImg.localPath;
                localImg.fthumb = img.mDouTuHotImg.localPath;
                localImg.fgif_thumb = img.mDouTuHotImg.localPath;
                localImg.fpic = img.mDouTuHotImg.localPath;
                douTuHotImgs.add(localImg);
            }
        }
        // If the current page has no local images, no popup is shown.
        if (douTuHotImgs.size() > 0) {
            imgPopupWindow.setImagesAt(douTuHotImgs, position);
            imgPopupWindow.setFocusable(false);
            imgPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

}
