/*
 * Shows face-mix meme templates inside a floating window: template categories for the current face
 * mode (1 = single face, 2 = a 攻/受 pair) are loaded into a ViewPager with a sliding tab strip,
 * while candidate-face layouts hold the user's faces that the templates are rendered with. Loads
 * go through loadFaceData, which turns a LoadType into a cache policy and drops any response whose
 * mode no longer matches the faceMode field. Setting changes, EventBus events and callbacks from
 * the face-select layout all feed back into that loader or into refreshTemplates. The field
 * faceMode, the static currentPage and selectedCandidateLayout carry state between these paths,
 * and createView's EventBus registration is paired with the unregister in onDestroy.
 */
package com.duowan.bi.floatwindow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.duowan.bi.R;
import com.duowan.bi.ebevent.AddFaceEvent;
import com.duowan.bi.ebevent.FaceModeEvent;
import com.duowan.bi.ebevent.FaceSelectEvent;
import com.duowan.bi.ebevent.UserProfileEvent;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.entity.FaceTemplateCategory;
import com.duowan.bi.floatwindow.adapter.FloatWinFaceTempatePagerAdapter;
import com.duowan.bi.floatwindow.view.FloatWinErrorLayout;
import com.duowan.bi.floatwindow.view.FloatWinFaceCandidateLayoutNew;
import com.duowan.bi.floatwindow.view.FloatWinFaceSelectLayoutNew;
import com.duowan.bi.floatwindow.view.FloatWinFaceSettingLayout;
import com.duowan.bi.floatwindow.view.FloatWinWeixinShareTipsView;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.FaceTemplateRequest;
import com.duowan.bi.utils.FP;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FloatWinFaceMixFragment extends FloatWindowBaseFragment implements View.OnClickListener, FloatWinFaceSettingLayout.OnFloatWinFaceSettingChangeListener, FloatWinFaceSelectLayoutNew.OnFaceOperateListener {

    // 记录滑动到的页数，恢复重建
    private static int currentPage = 0;
    private SlidingTabLayout categoryTabLayout;
    private ViewPager viewPager;
    private FloatWinFaceTempatePagerAdapter pagerAdapter;
    private View settingButton;
    private FloatWinFaceSelectLayoutNew faceSelectLayout;
    private FloatWinFaceSettingLayout faceSettingLayout;
    // 搅基表情栏
    private View duetFaceLayout;
    // 候选头像
    private View candidateLayout;
    /**
     * selectedCandidateLayout is the candidate last tapped or chosen by index; the FaceSelectEvent
     * handler replays a click on it, so it stays null until the first selection.
     */
    private FloatWinFaceCandidateLayoutNew attackerCandidateLayout, victimCandidateLayout, singleCandidateLayout,
            selectedCandidateLayout;
    // 微信分享提示
    private FloatWinWeixinShareTipsView shareTipsView;
    /**
     * Mode the in-flight loads are checked against; 1 shows the single candidate and 2 shows the
     * pair bar. initData and onFaceSettingChange overwrite it.
     */
    private int faceMode = 1;
    // 二次加载的错误提示
    private FloatWinErrorLayout errorLayout2;

    /**
     * The flag is stored as a boxed Boolean under "ext_resume", and initData reads it back with
     * getBoolean; true makes the first load cache-first.
     */
    public static FloatWindowBaseFragment newInstance(boolean toFrom) {
        FloatWinFaceMixFragment fragment = new FloatWinFaceMixFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ext_resume", toFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createView(LayoutInflater inflater) {
        View mainView = inflater.inflate(R.layout.float_win_face_mix_fragment, null);

        loadingBar = mainView.findViewById(R.id.loading_pb);
        categoryTabLayout = mainView.findViewById(R.id.category_tablayout);
        viewPager = mainView.findViewById(R.id.doutu_viewpager);
        settingButton = mainView.findViewById(R.id.btn_setting);
        faceSelectLayout = mainView.findViewById(R.id.face_select_layout);
        faceSettingLayout = mainView.findViewById(R.id.face_setting_layout);
        duetFaceLayout = mainView.findViewById(R.id.duet_face_layout);
        candidateLayout = mainView.findViewById(R.id.face_candidate_layout);
        shareTipsView = mainView.findViewById(R.id.weixin_share_tips_view);
        attackerCandidateLayout = mainView.findViewById(R.id.face_candidate_attacker);
        victimCandidateLayout = mainView.findViewById(R.id.face_candidate_victim);
        singleCandidateLayout = mainView.findViewById(R.id.face_candidate_single);
        // 二次加载的错误提示
        errorLayout2 = mainView.findViewById(R.id.error_layout);

        shareTipsView.setDelay(1000);
        // Registration happens here, so onDestroy must keep the matching unregister or events
        // would keep reaching a dead fragment.
        EventBus.getDefault().register(this);
        return mainView;
    }

    @Override
    public void refreshContent() {
    }


    @Override
    protected void initViews() {
        // 触发视图
        settingButton.setOnClickListener(this);
        // 头像候选
        attackerCandidateLayout.setOnClickListener(this);
        victimCandidateLayout.setOnClickListener(this);
        // 单人头像候选
        singleCandidateLayout.setOnClickListener(this);
        // 表情配置
        faceSettingLayout.setSettingChangeListener(this);
        // 用户配置的头像操作-添加成功的回调
        faceSelectLayout.setFaceOperateListener(this);

        // Only onPageSelected matters: it stores the selected tab in the static currentPage so a
        // later cache load can return to it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The retry button shows the loading bar itself, because loadFaceData only does so for
        // FIRST_IN, and PULL_DOWN maps to a network-only request.
        errorLayout2.setOnBtnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayout2.setVisibility(View.GONE);
                showLoadingBar();
                loadFaceData(LoadType.PULL_DOWN, faceMode);
            }
        });

    }

    @Override
    protected void initData() {
        // 头像选择栏
        faceSelectLayout.initList(6,15);
        pagerAdapter = new FloatWinFaceTempatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        categoryTabLayout.setViewPager(viewPager);

        // Role numbers 0, 1 and 2 match the keys that updateSingleFace and
        // updateAttackerVictimFaces pass to findSavedFace.
        attackerCandidateLayout.setCandidateRole(1);
        victimCandidateLayout.setCandidateRole(2);
        singleCandidateLayout.setCandidateRole(0);

        // 设置正确的模式面板
        faceMode = FaceObjImg.getFaceIssued();
        if (faceMode == 1) {
            singleCandidateLayout.setVisibility(View.VISIBLE);
            duetFaceLayout.setVisibility(View.GONE);
        } else if (faceMode == 2) {
            singleCandidateLayout.setVisibility(View.GONE);
            duetFaceLayout.setVisibility(View.VISIBLE);
        }

        // 加载表情内容
        boolean cachePriority = getArguments().getBoolean("ext_resume", false);
        if (cachePriority) {
            loadFaceData(LoadType.CACHE_PRIORITY, faceMode);
        } else {
            loadFaceData(LoadType.FIRST_IN, faceMode);
        }
        // The face list uses the same cache-first or first-in choice as the templates; its load
        // reports back through faceLoadSuccess.
        faceSelectLayout.loadFaces((NewFloatWindowActivity) getActivity(), this, cachePriority ? LoadType
                .CACHE_PRIORITY : LoadType.FIRST_IN);
    }

    @Override
    public void onReload() {
        shareTipsView.dismiss();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the setting panel first, then lets the face-select layout consume it, and
        // only then falls through to the base fragment.
        if (faceSettingLayout != null && faceSettingLayout.isShowing()) {
            faceSettingLayout.hide();
            return true;
        }

        if (faceSelectLayout != null && faceSelectLayout.handleBack()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setting:
                faceSettingLayout.show((NewFloatWindowActivity) getActivity(), this);
                setCandidateVisible(false);
                StatisticsUtil2.onEvent("FWFaceSettingBtnClick");
                break;
            // 用户配置的头像
            case R.id.face_candidate_attacker:
                // 记录点击次数
                StatisticsUtil2.onEvent("FWFaceCandidateClick", "攻");
                // Without a user profile, a tap opens ImageViewerLauncher instead of selecting,
                // and the same check is repeated for every candidate.
                if (UserModel.getUserProfile() == null) {
                    ImageViewerLauncher.launch(getActivity(), true);
                } else {
                    // 攻方
                    victimCandidateLayout.setCandidateState(1);
                    selectCandidate((FloatWinFaceCandidateLayoutNew) view);
                }
                break;
            case R.id.face_candidate_victim:
                // 记录点击次数
                StatisticsUtil2.onEvent("FWFaceCandidateClick", "受");
                if (UserModel.getUserProfile() == null) {
                    ImageViewerLauncher.launch(getActivity(), true);
                } else {
                    // 受方
                    attackerCandidateLayout.setCandidateState(1);
                    selectCandidate((FloatWinFaceCandidateLayoutNew) view);
                }
                break;
            case R.id.face_candidate_single:
                // 记录点击次数
                StatisticsUtil2.onEvent("FWFaceCandidateClick", "单人");
                if (UserModel.getUserProfile() == null) {
                    ImageViewerLauncher.launch(getActivity(), true);
                } else {
                    // 单人
                    selectCandidate((FloatWinFaceCandidateLayoutNew) view);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 刷新头像列表
     *
     * @param userProfileEvent 用户信息更新的事件
     */
    @Subscribe
    public void onEventMainThread(UserProfileEvent userProfileEvent) {
        faceSelectLayout.loadFaces((NewFloatWindowActivity) getActivity(), this, LoadType.FIRST_IN);
    }

    @Override
    public void onFaceSettingChange(int oldFaceMode, int newFaceMode, int oldFaceStyle, int newFaceStyle) {
        // Collects both kinds of change so that at most one reload runs even when mode and style
        // change together.
        boolean shouldReload = false;
        // 单人/双人模式切换
        if (oldFaceMode != newFaceMode) {
            // The field is updated before the load starts, so its response passes the faceIssued
            // == faceMode check; e.g. 1→2 hides the single candidate, refreshes the pair from the
            // user's faces and hands both to the adapter.
            faceMode = newFaceMode;
            if (newFaceMode == 2) {
                singleCandidateLayout.setVisibility(View.GONE);
                duetFaceLayout.setVisibility(View.VISIBLE);
                updateAttackerVictimFaces(faceSelectLayout.getUserFaceList());
                pagerAdapter.setPairFaceImgs(attackerCandidateLayout.getFaceObj(), victimCandidateLayout.getFaceObj());
            } else if (newFaceMode == 1) {
                duetFaceLayout.setVisibility(View.GONE);
                singleCandidateLayout.setVisibility(View.VISIBLE);
                updateSingleFace(faceSelectLayout.getUserFaceList());
                pagerAdapter.setSingleFaceImg(singleCandidateLayout.getFaceObj());
            }
            shouldReload = true;
        }
        // 形象样式切换
        if (oldFaceStyle != newFaceStyle) {
            // Faces without a color image are cleared before the new style is pushed into the
            // select layout and the candidates.
            clearInvalidFace(attackerCandidateLayout, newFaceStyle);
            clearInvalidFace(victimCandidateLayout, newFaceStyle);
            clearInvalidFace(singleCandidateLayout, newFaceStyle);
            faceSelectLayout.setFaceStyle(newFaceStyle);
            singleCandidateLayout.onRoleChanged(newFaceStyle);
            attackerCandidateLayout.onRoleChanged(newFaceStyle);
            victimCandidateLayout.onRoleChanged(newFaceStyle);
            shouldReload = true;
        }
        if (shouldReload) {
            // Categories are cleared first, so a CACHE_PRIORITY load that finds an empty cache and
            // falls back to PULL_DOWN still ends on the error layout if the network returns
            // nothing.
            pagerAdapter.clearCategories();
            pagerAdapter.setFaceModeAndStyle(newFaceMode, newFaceStyle);
            loadFaceData(LoadType.CACHE_PRIORITY, newFaceMode);
        }
    }

    @Subscribe
    public void onEventMainThread(FaceModeEvent faceModeEvent) {
        // 更新形象
        int faceStyle = faceModeEvent.faceStyle;
        // 头像模式是单人还是双人
        int faceMode = FaceObjImg.getFaceIssued();
        faceSelectLayout.setFaceStyle(faceStyle);
        singleCandidateLayout.onRoleChanged(faceStyle);
        attackerCandidateLayout.onRoleChanged(faceStyle);
        victimCandidateLayout.onRoleChanged(faceStyle);
        pagerAdapter.clearCategories();
        pagerAdapter.setFaceModeAndStyle(faceMode, faceStyle);
        loadFaceData(LoadType.CACHE_PRIORITY, faceMode);
    }

    private void loadFaceData(final LoadType loadType, final int faceIssued) {
        if (loadType == LoadType.FIRST_IN) {
            // Only FIRST_IN shows the loading bar here. The retry button calls showLoadingBar itself
            // before its PULL_DOWN load.
            showLoadingBar();
        }

        // FIRST_IN → CACHE_NET, CACHE_PRIORITY → ONLY_CACHE, anything else (such as PULL_DOWN) →
        // ONLY_NET.
        CachePolicy cachePolicy = loadType == LoadType.FIRST_IN ? CachePolicy.CACHE_NET : loadType == LoadType
                .CACHE_PRIORITY ? CachePolicy.ONLY_CACHE : CachePolicy.ONLY_NET;

        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // Drops the response if the fragment has lost its activity or the user switched
                // mode while the request was out, so old-mode categories never reach the adapter.
                if (getActivity() == null || faceIssued != faceMode) {
                    return;
                }
                ArrayList<FaceTemplateCategory> data = response.getResponse(FaceTemplateRequest.class);
                // Cache data is appended and restores the saved page, while network data replaces
                // everything. Under CACHE_PRIORITY only, a cache miss escalates to a network
                // PULL_DOWN, which keeps the same faceIssued.
                if (response.dataFrom == DataFrom.Cache) {
                    if (FP.isEmpty(data)) {
                        if (loadType == LoadType.CACHE_PRIORITY) {
                            loadFaceData(LoadType.PULL_DOWN, faceIssued);
                        }
                    } else {
                        hideLoading();
                        pagerAdapter.appendCategories(data, true);
                        categoryTabLayout.notifyDataSetChanged();
                        if (loadType == LoadType.CACHE_PRIORITY) {
                            viewPager.setCurrentItem(currentPage);
                        }
                    }
                } else {
                    hideLoading();
                    if (!FP.isEmpty(data)) {
                        pagerAdapter.clearCategories();
                        pagerAdapter.updateCategories(data, true);
                        categoryTabLayout.notifyDataSetChanged();
                    }
                    // 加载错误
                    if (pagerAdapter.getCount() == 0) {
                        errorLayout2.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, cachePolicy, new FaceTemplateRequest(faceIssued));
    }

    /**
     * canHint is true only for an explicit selection through faceSelected; faceLoadSuccess passes
     * false so background reloads stay silent.
     */
    private void refreshTemplates(boolean canHint) {
        // 设置头像情况
        if (FaceObjImg.getFaceIssued() == 1) {
            pagerAdapter.setSingleFaceImg(singleCandidateLayout.getFaceObj());
        } else if (FaceObjImg.getFaceIssued() == 2) {
            pagerAdapter.setPairFaceImgs(attackerCandidateLayout.getFaceObj(), victimCandidateLayout.getFaceObj());
            // 其中一个头像丢失
            if ((attackerCandidateLayout.getFaceObj() == null || victimCandidateLayout.getFaceObj() == null) &&
                    canHint) {
                // When both faces are missing the 攻 warning wins because it is checked first.
                ToastUtil.showWarning(attackerCandidateLayout.getFaceObj() == null ? "请继续设置\"攻\"方人脸" : "请继续设置\"受\"方人脸");
            }
        }

        // Passes the adapter's own categories back through appendCategories and notifies the tabs
        // so the pages are rebuilt with the faces just set; this is skipped when there are no
        // pages.
        if (pagerAdapter.getCount() > 0) {
            ArrayList<FaceTemplateCategory> categories = pagerAdapter.getCategories();
            pagerAdapter.appendCategories(categories, true);
            categoryTabLayout.notifyDataSetChanged();
        }
    }

    private void selectCandidate(FloatWinFaceCandidateLayoutNew fwfcln) {
        // 记录此刻点击的头像，onEventMainThread需要知道当前更新的候选头像
        selectedCandidateLayout = fwfcln;
        // If the user already has more than one face, the picker opens for this candidate;
        // otherwise an AddFaceEvent is posted and face creation starts with "from_fw".
        if (faceSelectLayout.hasMultipleFaces()) {
            faceSelectLayout.show(fwfcln);
        } else {
            // 可以创建新头像
            EventBus.getDefault().post(new AddFaceEvent());
            FloatWinCreateFaceObjActivity.start(getContext(), "from_fw");
        }
    }

    public void setCandidateVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the candidate bar's space, so the layout below does not
        // shift.
        candidateLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Subscribe
    public void onEventMainThread(FaceSelectEvent faceSelectEvent) {
        // 在列表中添加头像
        faceSelectLayout.addFaceFromEvent(faceSelectEvent);
        // 重新加载头像列表
        faceSelectLayout.reloadFaces(LoadType.PULL_DOWN);
        // 如果面板未显示则触发一次点击事件
        if (selectedCandidateLayout != null && !faceSelectLayout.isShowing()) {
            selectedCandidateLayout.performClick();
        }
    }

    // 样式为1且头像没有彩色脸图时清空头像
    private void clearInvalidFace(FloatWinFaceCandidateLayoutNew layoutNew, int faceStyle) {
        // A null face is left as is; the check applies only to style 1.
        if (faceStyle == 1
                && layoutNew.getFaceObj() != null
                && TextUtils.isEmpty(layoutNew.getFaceObj().colorFaceUrl)) {
           layoutNew.setFaceObj(null);
        }
    }

    @Override
    public void faceSelected(FaceObjImg faceObjImg, String value, int index) {
        refreshTemplates(true);
    }

    @Override
    public void faceLoadSuccess(List<FaceObjImg> userFaceList) {
        // Both updates run on purpose, without short-circuiting, so the inactive mode's candidates
        // also track the list; only a change in the active mode triggers refreshTemplates. E.g.
        // mode 1 with only the pair changed → no refresh.
        boolean singleChanged = updateSingleFace(userFaceList);
        boolean pairChanged = updateAttackerVictimFaces(userFaceList);
        if (FaceObjImg.getFaceIssued() == 1) {
            if (singleChanged) {
                refreshTemplates(false);
            }
        } else if (pairChanged) {
            refreshTemplates(false);
        }
    }

    @Override
    public void faceDelete(FaceObjImg faceObjImg) {
        // After a delete, the remaining list is run through the same comparison as a fresh load,
        // so a candidate whose saved face is gone is updated.
        faceLoadSuccess(faceSelectLayout.getUserFaceList());
    }

    private boolean updateAttackerVictimFaces(List<FaceObjImg> userFaceList) {
        boolean should = false;
        // 候选头像
        FaceObjImg currentAttacker = FloatWinFaceCandidateLayoutNew.findSavedFace
                (userFaceList, 1);
        FaceObjImg currentVictim = FloatWinFaceCandidateLayoutNew.findSavedFace
                (userFaceList, 2);
        // The comparison is by reference, so an equal but newly loaded object counts as a change;
        // both sides are reassigned even if only one differs.
        if (attackerCandidateLayout.getFaceObj() != currentAttacker || victimCandidateLayout.getFaceObj() !=
                currentVictim) {
            should = true;
            attackerCandidateLayout.setFaceObj(currentAttacker);
            victimCandidateLayout.setFaceObj(currentVictim);
        }
        return should;
    }

    private boolean updateSingleFace(List<FaceObjImg> userFaceList) {
        // 单人头像
        boolean should = false;
        FaceObjImg currentSingle = FloatWinFaceCandidateLayoutNew.findSavedFace(userFaceList, 0);
        if (singleCandidateLayout.getFaceObj() != currentSingle) {
            should = true;
            singleCandidateLayout.setFaceObj(currentSingle);
        }
        return should;
    }

    /**
     * 选择候选头像
     *
     * @param index 选择头像的序列号
     */
    public void selectCandidateByIndex(int index) {
        // Login is checked with isLogined here, while onClick checks the user profile.
        if (UserModel.isLogined()) {
            switch (index) {
                case 0:
                    selectedCandidateLayout = singleCandidateLayout;
                    break;
                case 1:
                    selectedCandidateLayout = attackerCandidateLayout;
                    break;
                case 2:
                    selectedCandidateLayout = victimCandidateLayout;
                    break;
                // Any other index keeps the previous selection, which is null if nothing was
                // picked before and is still passed to show.
                default:
                    break;
            }

            // 显示头像选择面板
            faceSelectLayout.show(selectedCandidateLayout);

            // Whichever branch runs, the picker is already showing; the toast only asks the user
            // to pick an existing face or create one.
            if (faceSelectLayout.hasMultipleFaces()) {
                ToastUtil.show("请先选择人脸~");
            } else {
                ToastUtil.show("请点击＋创建一个脸");
            }
        } else {
            ToastUtil.show("请先选择人脸~");
        }
    }

}
