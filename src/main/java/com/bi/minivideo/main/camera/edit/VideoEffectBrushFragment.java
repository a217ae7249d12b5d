/*
 * Drives one editing panel in which the user picks a downloadable effect item from tabbed lists
 * and applies it to the video by holding a finger on the preview: a press opens a renderer effect
 * session at the current playback position, playback runs while the finger stays down, and release
 * or a full arc sweep fixes the session's end point. Sessions move between three stacks:
 * appliedSessions holds what is active, baseSessions is the snapshot taken when the panel is shown
 * or restored from a draft, and undoneSessions keeps base sessions that undo only disabled. Cancel
 * compares applied against base to roll back, and confirm destroys what was undone. Touch-applied
 * sessions are written into the draft's added-effect list on release, undo and cancel remove or
 * restore them there, and the renderer's filter config JSON is saved into the draft after each
 * change. The host supplies the touch area, control view, progress bar and arc view through the
 * public setters.
 */
package com.bi.minivideo.main.camera.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bi.baseui.dialog.ArcProgressView;
import com.bi.baseui.dialog.ConfirmDialog;
import com.bi.baseui.utils.TipPopupHelper;
import com.bi.baseui.videoseekbar.VideoFrameSeekBar;
import com.bi.minivideo.statistic.StatisticManager;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.component.DynamicBaseComponent;
import com.bi.minivideo.main.camera.component.WebIcon;
import com.bi.minivideo.main.camera.edit.effect.EffectApplierFragment;
import com.yy.bi.videoeditor.callback.EffectHolder;
import com.bi.minivideo.main.camera.edit.helper.EffectMemCheckHelper;
import com.bi.minivideo.main.camera.edit.model.EffectCategory;
import com.bi.minivideo.main.camera.edit.model.LocalEffectCategory;
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem;
import com.bi.minivideo.main.camera.edit.model.RecoverEffectSession;
import com.bi.minivideo.main.camera.edit.model.StickerGroupExpandJson;
import com.bi.minivideo.main.camera.edit.model.EffectSession;
import com.bi.minivideo.main.camera.edit.view.ModStack;
import com.bi.minivideo.main.camera.edit.viewmodel.EffectBrushViewModel;
import com.bi.minivideo.main.camera.record.draft.RecordDraftController;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.ofdebug.OfDebugCmdLiveData;
import com.bi.minivideo.opt.RecordPrivate;
import com.bi.minivideo.widget.ScrollControlLinearLayoutManager;
import com.google.common.collect.Sets;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.ycloud.gpuimagefilter.filter.VideoFilterWrapper;
import com.yy.bi.videoeditor.orangefilter.OFEventCallBackManager;
import com.yy.bi.videoeditor.orangefilter.OFEventCallback;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import design.widget.TabLayoutEx;

import io.objectbox.relation.ToMany;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import yang.brickfw.BrickInfo;
import yang.brickfw.BrickRecyclerView;
import yang.brickfw.OnBrickEvent;
import yang.brickfw.OnBrickItemClick;

/**
 * Acts as the touch listener for the preview area, the player's MediaCallback and the click
 * listener for its own buttons and the control view; the effect holder, edit activity and draft
 * controller accessors it uses are inherited from EffectApplierFragment.
 */
public class VideoEffectBrushFragment extends EffectApplierFragment implements View.OnTouchListener, MediaCallback, View.OnClickListener {

    private static final String TAG = "VideoEffectBrushFragment";

    /**
     * 触摸区域
     */
    private View touchArea;
    /**
     * 控制菜单
     */
    private View controlView;
    /**
     * 上方区域
     */
    private TextView tipsText;
    /**
     * 中间类型
     */
    private TabLayoutEx tabLayout;
    /**
     * 贴纸图标
     */
    private BrickRecyclerView brickList;
    /**
     * Item currently chosen in the list; set on click and cleared on hide. Touch application,
     * preview and global effects read their path, limits and state from it, and onEffectPrepared
     * applies an item only while it is still this one.
     */
    private LocalEffectItem selectedItem;
    /**
     * True from a list cell's ACTION_DOWN until its UP or CANCEL; the delayed long-press steps in
     * onBrickTouch check it, so lifting the finger before the delays end cancels them.
     */
    boolean touchActive = false;
    /**
     * Sum of x and y of the list press, recorded on ACTION_DOWN.
     */
    float touchStartSum = 0;
    /**
     * title图标
     */
    private int iconId;
    /**
     * 中间控制部分,包括播放键和进度条
     */
    private LinearLayout progressLayout;
    /**
     * 播放按钮
     */
    private ImageView playButton;
    /**
     * 进度条
     */
    private VideoFrameSeekBar progressBar;
    /**
     * Rotation, scale and color shared by the preview effect and touch-applied effects; reset to
     * no color, scale 1 and rotation 0 whenever a different item is clicked.
     */
    private EffectTransform transform = new EffectTransform();
    /**
     * 记录应用过的特效(会应用在视频编码过程中)
     */
    private ModStack<EffectSession> appliedSessions = new ModStack<>();
    /**
     * 回退用,当回退时,不在此栈中的特效要删除
     */
    private Stack<EffectSession> baseSessions = new Stack<>();
    /**
     * Base sessions that undo disabled and muted instead of destroying. backEffect re-enables
     * those still in baseSessions, finishEffect destroys all of them, and onHiddenChanged empties
     * the stack when the panel is shown again.
     */
    private Stack<EffectSession> undoneSessions = new Stack<>();
    /**
     * 预览时创建的特效
     */
    private EffectSession previewSession;
    /**
     * add 特效时创建的Session
     */
    private EffectSession currentSession;
    /**
     * Number of applications per item info id, compared with the item's limitCount on every press.
     * Incremented when a session is applied or recovered from the draft, decremented on undo, and
     * the whole entry dropped when cancel discards sessions. Example: limitCount 3 with a count of
     * 3 makes the next press show the limit toast.
     */
    private Map<Integer, Integer> effectUseCounts = new HashMap<>();
    /**
     * 参数管理
     */
    private Map<String, Object> configParams = new HashMap<>();
    /**
     * Touch data from the component callback; merged over time and resent with each ACTION_MOVE
     * while a session is open, and cleared together with configParams on each new item click.
     */
    private Map<String, Object> touchParams = new HashMap<>();
    /**
     * 文字参数
     */
    private String inputText;
    /**
     * 当前是否隐藏
     */
    private boolean hidden;
    /**
     * Static, so the recycled view pool of the first fragment's list is handed to lists of later
     * instances; onDestroy clears it and drops the reference.
     */
    private static RecyclerView.RecycledViewPool sharedPool;
    /**
     * Fetched from the activity per iconId and URL in onCreate, so it depends on the arguments
     * already read in onAttach.
     */
    private EffectBrushViewModel viewModel;
    /**
     * Closes the session opened by ACTION_DOWN. It runs directly on touch up and is also posted
     * when the arc sweep reaches 360 degrees; whichever comes second finds currentSession null and
     * returns at once.
     */
    Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            EffectHolder holder = getEffectHolder();
            if (currentSession == null || holder == null) return;
            StatisticManager.reportEvent("20320", "0003", String.valueOf(getTypeId()), String.valueOf(iconId), String.valueOf(currentSession.item.info.id));
            // Drops any copy still queued by the arc listener, so the same close is not run again
            // later.
            getViewHandler().removeCallbacks(this);
            progressBar.setCanTouchSeekBar(true);
            progressBar.finishSegment();
            // Playback stops at the release point, and looping, switched off while applying, is
            // switched back on.
            if (holder.isPlaying()) {
                holder.pause();
            }
            holder.setLoopPlay(true);
            progressBar.resetArcProgress();
            // The final end point is the seek bar progress at release, replacing the value
            // onProgress kept updating during the press.
            currentSession.endPoint = (int) progressBar.getProgress();
            MLog.debug(TAG, "changeEditStickerEffectParam [startPoint:%d][endPoint:%d][paramId:%d][effectId:%d]", currentSession.startPoint, currentSession.endPoint, currentSession.paramId, currentSession.effectId);
            // Limits the renderer effect to the press span with the item's fade-out; example:
            // pressed at progress 2000 and released at 4500 gives the range 2000..4500.
            holder.getVideoFilterWrapper().setEffectTimeRange(currentSession.startPoint, currentSession.endPoint, (long) currentSession.item.fadeoutDuration, currentSession.paramId, currentSession.effectId);
            holder.stopPlayAudio(currentSession.audioId, holder.getCurrentVideoPosition());
            // Only here does a touch session join appliedSessions, so undo, cancel and the
            // 40-session limit start counting it.
            appliedSessions.push(currentSession);
            //保存到草稿
            addEffectToDraft(currentSession);
            // Runs after the draft entry is added so the saved filter config already contains the
            // new effect's time range.
            updateFilterConfig();
            memCheckHelper.addSession(currentSession);
            // Detaches the arc listener so a later full sweep cannot post this runnable again for
            // the next session.
            arcProgress.setSweepAngleListener(null);
            currentSession = null;
            controlView.setVisibility(View.VISIBLE);
            controlView.requestLayout();
            // The session is already applied at this point; only the per-item counter depends on
            // an item still being selected.
            if (selectedItem == null || selectedItem.info == null) {
                return;
            }
            int id = selectedItem.info.id;
            int count = effectUseCounts.get(id) == null ? 0 : effectUseCounts.get(id);
            effectUseCounts.put(id, count + 1);
        }
    };
    private LocalEffectItem pendingItem;
    private ArcProgressView arcProgress;
    private ScrollControlLinearLayoutManager layoutManager;
    private String ueduUrl;
    private View loadingView;
    private TextView loadingText;
    private View loadingProgress;
    private Handler viewHandler;
    private long lastToastTime = 0;
    private TipPopupHelper tipHelper;
    private EffectMemCheckHelper memCheckHelper;
    private int selectedTab = -1;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Disposable recoverDisposable;
    /**
     * Receives renderer events for effects registered through registerEventCallback; for game-data
     * events the JSON is stored on the first draft entry whose apply id equals the event's effect
     * id, and other event types are ignored.
     */
    private OFEventCallBackManager.OFEventCallBackListener gameDataListener = new OFEventCallBackManager.OFEventCallBackListener() {
        @Override
        public void onEvent(int effectID, int type, String jsonData) {
            // 将游戏数据结果保存到对应的草稿特效中
            if (type == OFEventCallback.OFEventCallBack_OF_GAME_DATA) {
                List<RecoverEffectSession> effectSessions = getEditDraftController().getEditPrivate().mAddedEffects;
                for (RecoverEffectSession effectSession : effectSessions) {
                    if (effectSession.mEffectApplyId == effectID) {
                        effectSession.resultJson = jsonData;
                        break;
                    }
                }
            }
        }
    };

    /**
     * Joins the category and item ids of all applied sessions into one string and stores it in the
     * statistic field chosen by iconId (1, 2 or 4 as marked below); other iconIds record nothing.
     * Example: sessions with category 3 item 101 and category 3 item 205 give 3-101_3-205.
     */
    private void reportEffectStats() {
        if (!appliedSessions.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<EffectSession> sessionIterator = appliedSessions.iterator();
            while (sessionIterator.hasNext()) {
                EffectSession effectSession = sessionIterator.next();
                stringBuilder.append(effectSession.item.getCategoryId() + "-" + effectSession.item.info.id);
                stringBuilder.append("_");
            }
            // The loop always appends a trailing underscore, so lastIndexOf finds it whenever the
            // stack is non-empty and the cut removes exactly that one.
            String effects = stringBuilder.toString().substring(0, stringBuilder.toString().lastIndexOf("_"));
            // 特效
            if (1 == iconId) {
                RecordStatistic.recordInfo.effectIds = effects;
            }
            // 涂鸦
            if (2 == iconId) {
                RecordStatistic.recordInfo.brushIds = effects;
            }
            // 文字特效
            if (4 == iconId) {
                RecordStatistic.recordInfo.textEffectIds = effects;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MLog.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the arguments put by newInstance, so the fragment must be created through it. onAttach
     * runs before onCreate, which makes iconId and ueduUrl available for the view model lookup
     * there.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle extras = getArguments();
        iconId = extras.getInt("ICON_ID");
        ueduUrl = extras.getString("UED_URL");
    }

    /**
     * Starts the same flow as the cancel icon and always returns false; when changes exist the
     * outcome is decided later in the discard dialog.
     */
    public boolean onBackPressed() {
        backEffect();
        return false;
    }

    /**
     * Handles the play button, undo, cancel and confirm. On confirm, finishEffect destroys undone
     * sessions before reportEffectStats runs, so the report lists only sessions still applied.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_play_btn) {
            EffectHolder effectHolder = getEffectHolder();
            if (effectHolder == null) {
                MLog.error(TAG, "onClick effectHolder == null");
                return;
            }
            MLog.info(TAG, "play");
            // The play icon is switched here as well as in onStartPlay and onStopPlay, so it stays
            // in step however playback changes.
            if (effectHolder.isPlaying()) {
                StatisticManager.reportEvent("20320", "0011", String.valueOf(getTypeId()), String.valueOf(iconId));
                effectHolder.pause();
                playButton.setImageResource(R.drawable.edit_ico_play);
            } else {
                StatisticManager.reportEvent("20320", "0010", String.valueOf(getTypeId()), String.valueOf(iconId));
                effectHolder.resume();
                playButton.setImageResource(R.drawable.edit_ico_pause);
            }
        } else if (v.getId() == R.id.edit_undo) {
            StatisticManager.reportEvent("20320", "0006", String.valueOf(getTypeId()), String.valueOf(iconId));
            undoEffect();
        } else if (v.getId() == R.id.icon_cancel) {
            StatisticManager.reportEvent("20320", "0007", String.valueOf(getTypeId()), String.valueOf(iconId));
            backEffect();
        } else if (v.getId() == R.id.icon_confirm) {
            StatisticManager.reportEvent("20320", "0008", String.valueOf(getTypeId()), String.valueOf(iconId));
            finishEffect();
            reportEffectStats();
            if (getEditActivity() != null && !getEditActivity().isDestroyed()) {
                getEditActivity().setComponentActive(false);
                getEditActivity().refreshPlayMenu();
            }
        }
    }

    /**
     * Connects the view model's LiveData to the list. getEditActivity must already return the edit
     * activity, and memCheckHelper is created here, so applyRunnable, onHiddenChanged and
     * dispatchTouch depend on onCreate having run.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = getEditActivity().getEffectBrushViewModel(iconId, ueduUrl);
        //下载结果
        viewModel.getUpdatedItem().observe(this, effectItem -> {
            if (effectItem == null) {
                return;
            }
            MLog.info(TAG, "mEffectPrepareResult Success set Item : MD5: %s State: %s", effectItem.info.md5, effectItem.state);
            // State 6 produces a failure toast at most once every 5 seconds: a second report 3
            // seconds after the first is silent, one 6 seconds after shows again.
            if (effectItem.state == 6) {
                //距上次提示超过5s再提醒
                if (System.currentTimeMillis() - lastToastTime > 5 * 1000) {
                    showToast(getResources().getString(R.string.edit_video_no_network_download_material_failed));
                    lastToastTime = System.currentTimeMillis();
                }
            } else if (effectItem.state == 5 && selectedItem == effectItem) {
                onEffectPrepared(effectItem);
            }
            // Every non-null report refreshes the matching list cell, including the throttled
            // failure case.
            updateItemState(effectItem);
        });
        //加载列表
        viewModel.getLoadState().observe(this, brushResult -> {
            if (brushResult == null) {
                return;
            }
            MLog.info(TAG, "getBrushDataResult [result:%s]", brushResult);
            // State 4 rebuilds the tabs from scratch; removeAllTabs first keeps a repeated report
            // from duplicating tabs.
            if (brushResult.getState() == 4L) {
                MLog.info(TAG, "getBrushDataResult() ");
                tabLayout.removeAllTabs();
                updateBrushData(viewModel.getCategories());
                loadingView.setVisibility(View.GONE);
            } else if (brushResult.getState() == 5L) {
                loadingView.setVisibility(View.VISIBLE);
                // A positive tips value is passed as a string resource id; otherwise a generic
                // failure text is shown. Tapping the error view retries the load.
                if (brushResult.getTips() > 0) {
                    loadingText.setText(brushResult.getTips());
                } else {
                    loadingText.setText(R.string.load_failed_biugo);
                }
                loadingProgress.setVisibility(View.GONE);
                loadingView.setOnClickListener(v -> viewModel.loadIfNotLoading());
            } else if (brushResult.getState() == 1L) {
                loadingView.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.loading);
                loadingProgress.setVisibility(View.VISIBLE);
            }
        });
        memCheckHelper = new EffectMemCheckHelper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MLog.debug(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_video_effect_brush, container, false);
    }

    /**
     * The static pool outlives the view, so it is only released here, when the fragment itself is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sharedPool != null) {
            sharedPool.clear();
            sharedPool = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the addVideoListener call in onViewCreated so the player stops calling into a
        // destroyed view.
        if (getEffectHolder() != null) {
            getEffectHolder().removeVideoListener(this);
        } else {
            MLog.error(TAG, "onDestroyView effectHolder == null");
        }
    }

    /**
     * Showing the panel starts a fresh editing round: rewinds the player and bar to 0, takes the
     * current applied stack as the new base, forgets undone sessions and re-registers the filter
     * info listener. Hiding only pauses the memory checker.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        MLog.info(TAG, "hidden " + hidden);
        if (!hidden) {
            if (getEffectHolder() != null) {
                getEffectHolder().pause();
                getEffectHolder().seekTo(0);
            }
            progressBar.setProgress(0);
            // baseSessions must be a snapshot of appliedSessions at show time, because backEffect
            // compares against it to find what this round added.
            appliedSessions.markMod();
            baseSessions.clear();
            baseSessions.addAll(appliedSessions);
            undoneSessions.clear();
            listenFilterInfo();
            StatisticManager.reportEvent("20320", "0001", String.valueOf(getTypeId()), String.valueOf(iconId));
            memCheckHelper.resume();
        } else {
            memCheckHelper.pause();
        }
    }

    @Override
    public void onPrepared() {

    }

    /**
     * While a press is open, grows that session's seek bar segment from its start to the current
     * position on each progress tick, calling addIconSegment or addColorSegment with the same
     * session id every time. The exclusive flag is 1 unless exclusiveTag is the string -1.
     */
    @Override
    public void onProgress(long current, long total) {
        progressBar.setProgress(current);
        if (currentSession != null) {
            currentSession.endPoint = (int) current;
            if (!TextUtils.isEmpty(currentSession.item.signIconPath)) {
                int exclusive = !TextUtils.equals(currentSession.item.exclusiveTag, "-1") ? 1 : 0;
                progressBar.addIconSegment(currentSession.sessionId, currentSession.startPoint, currentSession.endPoint, currentSession.item.signIconPath, exclusive);
            } else {
                int exclusive = !TextUtils.equals(currentSession.item.exclusiveTag, "-1") ? 1 : 0;
                progressBar.addColorSegment(currentSession.sessionId, currentSession.startPoint, currentSession.endPoint, currentSession.item.signColor, exclusive);
            }
        }
    }

    @Override
    public void onRenderStart() {

    }

    /**
     * A running preview is stopped whenever playback starts, so preview and playback never run
     * together.
     */
    @Override
    public void onStartPlay() {
        playButton.setImageResource(R.drawable.edit_ico_pause);
        //播放的时候关闭特效预览
        stopPreviewEffect();
    }

    @Override
    public void onStopPlay() {
        playButton.setImageResource(R.drawable.edit_ico_play);
    }

    /**
     * Clamps the event to the touch area, converts it to GL coordinates and hands the action to
     * dispatchTouch. Both guards return false, so the view does not claim the gesture while the
     * area or player is missing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (touchArea == null) {
            MLog.error(TAG, "onTouch touchArea == null");
            return false;
        }
        EffectHolder effectHolder = getEffectHolder();
        if (effectHolder == null) {
            MLog.error(TAG, "effectHolder == null");
            return false;
        }
        // 防止手指不小心点到很边上
        float x = event.getX();
        float y = event.getY();
        if (x < 0) {
            x = 0;
        } else if (x > touchArea.getMeasuredWidth()) {
            x = touchArea.getMeasuredWidth();
        }
        if (y < 0) {
            y = 0;
        } else if (y > touchArea.getMeasuredHeight()) {
            y = touchArea.getMeasuredHeight();
        }
        // Example: on a 1080 by 1920 area a touch at (1200, 960) is clamped to (1080, 960) and
        // maps to GL (1, 0).
        float glX = toGlX(x, touchArea.getMeasuredWidth());
        float glY = toGlY(y, touchArea.getMeasuredHeight());

        MLog.debug(TAG, "onTouch [%f,%f][translate %f,%f]", event.getX(), event.getY(), glX, glY);
        return dispatchTouch(event.getAction(), glX, glY);
    }

    /**
     * Builds the view in a fixed order: the progress bar is added before recoverEffects draws
     * draft segments on it, and the list and tabs exist before load results arrive. The effect
     * holder must already exist, as its duration sets the bar's maximum and this fragment
     * registers as its video listener.
     */
    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        progressLayout = root.findViewById(R.id.edit_progress_layout);
        setupProgressBar(progressLayout);

        setupTabs(root);

        playButton = root.findViewById(R.id.edit_play_btn);
        playButton.setOnClickListener(this);
        // 确认/取消
        root.findViewById(R.id.icon_confirm).setOnClickListener(this);
        root.findViewById(R.id.icon_cancel).setOnClickListener(this);

        setupRecyclerView(root);

        loadingView = root.findViewById(R.id.brush_loading);
        loadingText = root.findViewById(R.id.content);
        loadingProgress = root.findViewById(R.id.loading_progress);

        // Starts loading the item list; results arrive through the load-state observer set up in
        // onCreate.
        viewModel.loadIfNotLoading();

        MLog.debug(TAG, "begin getBrushDataResult");
        observeDebugCmd();
        // Needs controlView set beforehand whenever the draft holds added effects.
        recoverEffects();
        getEffectHolder().addVideoListener(this);
        getEffectHolder().pause();
        getEffectHolder().seekTo(0);
        //滤镜信息回调，会在特定的地方执行
        listenFilterInfo();
        // A click listener makes the root clickable, so taps on empty parts of the panel are
        // consumed here rather than reaching views behind it.
        root.setOnClickListener(view -> {
        });
    }

    /**
     * Attaches a new OFEventCallBackManager bound to gameDataListener to one renderer effect
     * through setEffectSettings. It is called for every effect this fragment creates: touch,
     * global and preview.
     */
    private void registerEventCallback(int effectID) {
        OFEventCallBackManager OFEventCallBackManager = new OFEventCallBackManager();
        OFEventCallBackManager.setEffectID(effectID);
        OFEventCallBackManager.setListener(gameDataListener);
        VideoFilterWrapper videoFilterWrapper = getEffectHolder().getVideoFilterWrapper();
        Map<Integer, Object> effectSettings = new HashMap<>();
        effectSettings.put(16, OFEventCallBackManager);
        videoFilterWrapper.setEffectSettings(effectID, effectSettings);
    }

    /**
     * Horizontal list whose custom layout manager can have scrolling switched off during a long
     * press. Reaching the idle scroll state, and the first scroll in each type, report the fully
     * visible items for exposure statistics.
     */
    private void setupRecyclerView(View root) {
        brickList = root.findViewById(R.id.brush_recyclerview);
        layoutManager = new ScrollControlLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        brickList.setLayoutManager(layoutManager);
        brickList.setEventHandler(this);
        brickList.setDefaultAnimator(false);
        brickList.setItemViewCacheSize(2);
        brickList.setHasFixedSize(true);

        // The first instance donates its pool; later instances reuse it so item views are shared
        // between panels.
        if (sharedPool == null) {
            sharedPool = brickList.getRecycledViewPool();
        } else {
            brickList.setRecycledViewPool(sharedPool);
        }

        brickList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                MLog.info(TAG, "onScrollStateChanged State: %s", newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    MLog.info(TAG, "onScrollStateChanged mTypeId:" + getTypeId());
                    reportVisibleItems();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                MLog.info(TAG, "onScrolled:%s", dx);
                // The first-scroll flag is kept per type id, so only the first scroll in each tab
                // reports at once; later scrolls report when they settle.
                if (BrushExposureReporter.isFirstScroll(getTypeId())) {
                    BrushExposureReporter.setFirstScroll(getTypeId(), false);
                    MLog.info(TAG, "onScrolled mTypeId:" + getTypeId());
                    reportVisibleItems();
                }
            }
        });
    }

    /**
     * Selecting a tab saves the scroll state of the tab being left, then shows the new tab's items
     * with their saved scroll position restored.
     */
    private void setupTabs(View root) {
        tabLayout = root.findViewById(R.id.edit_brush_tab);
        tipsText = root.findViewById(R.id.edit_brush_tips);

        tabLayout.setNeedIndicator(false);
        tabLayout.addOnTabSelectedListener(new TabLayoutEx.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayoutEx.Tab tab) {
                // selectedTab is -1 before any tab was chosen, so the first selection has nothing
                // to save.
                if (selectedTab >= 0 && selectedTab != tab.getPosition()) {
                    saveTabState();
                }
                selectedTab = tab.getPosition();
                refreshBrickList();
                // Tips text is only replaced when the new tab has tips; otherwise the previous
                // text stays.
                if (!TextUtils.isEmpty(tab.getTips())) {
                    tipsText.setText(tab.getTips());
                }
                syncTabStatus();
                StatisticManager.reportEvent("20320", "0001", String.valueOf(getTypeId()), String.valueOf(iconId));

            }

            @Override
            public void onTabUnselected(TabLayoutEx.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayoutEx.Tab tab) {

            }
        });
    }

    /**
     * 回到之前,提示有改动将回退
     */
    private void backEffect() {
        MLog.info(TAG, "back effect");
        // The union of applied and base has the same size as their intersection only when both
        // hold the same sessions. Example: base {A, B} and applied {A, B, C} give union 3 and
        // intersection 2, so the dialog is shown; undoing A instead gives applied {B}, union 2 and
        // intersection 1.
        Set<EffectSession> added = Sets.newHashSet(appliedSessions);
        Set<EffectSession> base = Sets.newHashSet(baseSessions);
        Set<EffectSession> firstCheck = Sets.union(added, base);
        Set<EffectSession> secondCheck = Sets.intersection(added, base);
        if (firstCheck.size() == secondCheck.size()) {
            // Nothing changed in this round, so the panel is left at once without asking.
            saveTabState();
            if (getEditActivity() == null) {
                return;
            }
            getEditActivity().switchMode(0);
            getEditActivity().refreshPlayMenu();
            getEditActivity().setComponentActive(false);
            return;
        }

        // Runs only when the user confirms; choosing to stay leaves every session as it is.
        showDiscardDialog(() -> {
            //销毁特效
            Iterator<EffectSession> diffIterator = Sets.difference(added, base).iterator();
            while (diffIterator.hasNext()) {
                EffectSession effectSession = diffIterator.next();
                removeSession(effectSession);
                removeEffectFromDraft(effectSession);
                effectUseCounts.remove(effectSession.item.info.id);
                appliedSessions.remove(effectSession);
            }
            //清楚编辑时的进度条上下框
            progressBar.clearEditFrame();

            EffectHolder effectHolder = getEffectHolder();
            if (effectHolder == null) {
                MLog.error(TAG, "showBackDialog effectHolder == null");
                return;
            }

            //恢复原来的特效
            Iterator<EffectSession> iterator = undoneSessions.iterator();
            while (iterator.hasNext()) {
                EffectSession undoneSession = iterator.next();
                if (baseSessions.contains(undoneSession)) {
                    effectHolder.getVideoFilterWrapper().setEffectEnabled(undoneSession.effectId, true);
                    progressBar.setSegmentVisible(undoneSession.sessionId, true);
                    effectHolder.setAudioVolume(undoneSession.audioId, 1);
                    //将undoneSession重新添加到草稿中
                    addEffectToDraft(undoneSession);
                } else {
                    removeSession(undoneSession);
                    removeEffectFromDraft(undoneSession);
                }
            }
            // The applied stack is rebuilt to equal the base snapshot, so the next round starts
            // from the same state as before this one.
            appliedSessions.clear();
            appliedSessions.addAll(baseSessions);
            updateFilterConfig();
            if (!appliedSessions.isEmpty()) {
                controlView.setVisibility(View.VISIBLE);
            }
            getEditActivity().refreshPlayMenu();
            getEditActivity().setComponentActive(false);
            saveTabState();
            getEditActivity().switchMode(0);
        });
    }

    /**
     * Commits the round: undo only ever stores base sessions in undoneSessions, and those are now
     * removed from the renderer and the applied stack for good. Their draft entries were already
     * removed by undoEffect. The tab state is then saved and the activity switches mode.
     */
    public void finishEffect() {
        MLog.info(TAG, "finish effect");
        //销毁所有已经undo的
        Iterator<EffectSession> iterator = undoneSessions.iterator();
        while (iterator.hasNext()) {
            EffectSession undoneSession = iterator.next();
            removeSession(undoneSession);
            appliedSessions.remove(undoneSession);
        }
        undoneSessions.clear();
        saveTabState();
        getEditActivity().switchMode(0);
    }

    /**
     * 保存tab当前位置和偏移
     */
    private void saveTabState() {
        // Hands the list's layout manager state to the view model under the current tab index,
        // where refreshBrickList picks it up again; does nothing before a tab has been selected.
        if (selectedTab >= 0) {
            LinearLayoutManager lm = (LinearLayoutManager) brickList.getLayoutManager();
            viewModel.leaveCategory(selectedTab, lm.onSaveInstanceState());
        }
    }

    /**
     * 下载并准备特效
     */
    @OnBrickEvent(eventType = 0, value = "magicItem")
    void onBrickPrepare(BrickInfo info, Object... args) {
        LocalEffectItem effectItem = (LocalEffectItem) info.getExtra();
        viewModel.downloadEffect(effectItem);
        MLog.debug(TAG, "onPrepareEffect effectItem.zipPath=" + effectItem.info.md5);
    }

    /**
     * 点击特效
     */
    @OnBrickItemClick("magicItem")
    void onMagicItemClick(BrickInfo info, View anchor) {
        LocalEffectItem effectItem = (LocalEffectItem) info.getExtra();
        MLog.info(TAG, "OnMagicItemClick View: %s  Item MD5:%s  ", anchor.hashCode(), effectItem.info.md5);
        if (effectItem.state == 0 || effectItem.state == 6 || effectItem.state == 1) {
            viewModel.downloadEffect(effectItem);
        }
        // A selected anchor means this item is already chosen, so its current edit state is kept.
        if (anchor.isSelected()) {
            return;
        }
        StatisticManager.reportEvent("20320", "0002", String.valueOf(getTypeId()), String.valueOf(iconId), String.valueOf(effectItem.info.id), String.valueOf(getEditDraftController().getDraftId()), "");
        resetEditState();
        markSelected(effectItem);
        selectedItem = effectItem;
        if (effectItem.state == 5) {
            onEffectPrepared(effectItem);
        } else {
            MLog.info(TAG, "Cur Item Not Prepared! Please Wait");
        }
        // For iconId 4 with text input available, the component panel is refreshed and deactivated
        // right after selection.
        if (iconId == 4 && getEditActivity().hasTextInput()) {
            getEditActivity().updateComponentPanel(iconId);
            getEditActivity().setComponentActive(false);
        }
    }

    /**
     * Clears everything tied to the previous item. clearSelection must run while selectedItem
     * still holds the old item, which is why onMagicItemClick assigns selectedItem only after this
     * call.
     */
    private void resetEditState() {
        configParams.clear();
        touchParams.clear();
        inputText = null;
        stopPreviewEffect();
        transform.reset();
        clearSelection();
        EditActivity activity = getEditActivity();
        if (activity != null) {
            activity.destroyPlayMenu();
        }
    }

    private void clearSelection() {
        // Only an item still marked selected is unmarked and redrawn, so calling this twice does
        // not refresh the cell again.
        if (selectedItem != null && selectedItem.selected) {
            selectedItem.selected = false;
            updateItemState(selectedItem);
        }
    }

    private void markSelected(LocalEffectItem effectItem) {
        effectItem.selected = true;
        updateItemState(effectItem);
    }

    /**
     * Finds the first list position whose item shares the same info object, compared by reference,
     * and refreshes just that cell with payload 1. Items not in the current tab's list only log a
     * warning.
     */
    private void updateItemState(LocalEffectItem effectItem) {
        List completedBrickInfoList = brickList.getCompletedBrickInfoList();
        for (int i = 0; i < completedBrickInfoList.size(); i++) {
            LocalEffectItem listItem = (LocalEffectItem) ((BrickInfo) completedBrickInfoList.get(i)).getExtra();
            if (listItem.info == effectItem.info) {
                brickList.updateItem(i, 1);
                MLog.debug(TAG, "Update Item State! MD5: %s State: %s  Attach:%s", effectItem.info.md5, effectItem.state, brickList.isAttachedToWindow());
                return;
            }
        }
        MLog.warn(TAG, "Update Item State Failed! Not Found Item MD5: %s State: %s ", effectItem.info.md5, effectItem.state);
    }

    private void onEffectPrepared(LocalEffectItem effectItem) {
        MLog.info(TAG, "onPrepared Selected Effect %s ", effectItem.info.md5);
        // Checks all three conditions again because the download report can arrive after the user
        // selected another item.
        if (effectItem == selectedItem && effectItem.selected && effectItem.state == 5) {
            addOperation(selectedItem);
        } else {
            MLog.info(TAG, "Some thing wrong with prepared Effect %s ", effectItem.info.md5);
        }
    }

    /**
     * 应用选中的特效
     *
     * @param item 选中的特效
     */
    private void addOperation(LocalEffectItem item) {
        // A hidden panel does nothing, so a download finishing while hidden does not bind
        // components or start a global effect.
        if (hidden) {
            return;
        }
        MLog.info(TAG, "addOperation effect_path=" + item.effectPath);
        // Binds the item's configurable components; their callbacks edit previewSession, store
        // parameters for the next press, or forward touches to dispatchTouch. The bound object is
        // selectedItem, the same one onEffectPrepared passes in.
        getEditActivity().getComponentManager().bindEffect(selectedItem, new DynamicBaseComponent.OnConfigCallback() {
            @Override
            public void onChangeWebResourceFile() {
                EffectHolder effectHolder = getEffectHolder();
                if (effectHolder == null) {
                    MLog.error(TAG, "onChangeWebResourceFile effectHolder == null");
                    return;
                }
                effectHolder.getVideoFilterWrapper().reloadEffects();
            }

            @Override
            public void onColor(int color) {
                // Color, rotation and scale callbacks update the shared transform even without a
                // running preview only when previewSession is set; otherwise they return before
                // storing anything.
                if (previewSession == null) return;
                EffectHolder effectHolder = getEffectHolder();
                if (effectHolder == null) {
                    MLog.error(TAG, "onColor effectHolder == null");
                    return;
                }
                transform.color = color;
                // Applies the new color to the preview at once; touch sessions pick it up at their
                // next ACTION_DOWN through applyColor.
                applyColor(effectHolder.getVideoFilterWrapper(), previewSession.paramId, previewSession.effectId);
            }

            @Override
            public void onParseFinish() {
                EditActivity activity = getEditActivity();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                // Text effects whose text editing is pending start the editor after a 300 ms
                // delay, bound to the view lifecycle so it never fires after onDestroyView.
                if (iconId == 4 && activity.checkTextEditing(false)) {
                    // 文字特效延迟启动文字编辑
                    io.reactivex.Observable
                        .timer(300L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .compose((bindUntilEvent(FragmentEvent.DESTROY_VIEW)))
                        .subscribe(l ->
                        {
                            if (getEditActivity() != null && !getEditActivity().isDestroyed()) {
                                getEditActivity().startTextEdit();
                            }
                        });
                }else {
                    getEditActivity().updateComponentPanel(iconId);
                }
            }

            @Override
            public void onRotate(int rotation) {
                if (previewSession == null) return;
                EffectHolder effectHolder = getEffectHolder();
                if (effectHolder == null) {
                    MLog.error(TAG, "onRotate effectHolder == null");
                    return;
                }
                transform.rotation = rotation;
                // Rotation and scale are always applied at the center of the touch area, which
                // maps to GL (0, 0) or very close to it because of integer division.
                float x = toGlX(touchArea.getMeasuredWidth() / 2, touchArea.getMeasuredWidth());
                float y = toGlY(touchArea.getMeasuredHeight() / 2, touchArea.getMeasuredHeight());
                effectHolder.getVideoFilterWrapper().setEffectTransform(x, y, transform.rotation, transform.scale, previewSession.paramId, previewSession.effectId, true);
            }

            @Override
            public void onScale(float scale) {
                if (previewSession == null) return;
                EffectHolder effectHolder = getEffectHolder();
                if (effectHolder == null) {
                    MLog.error(TAG, "onScale effectHolder == null");
                    return;
                }
                transform.scale = scale;
                float x = toGlX(touchArea.getMeasuredWidth() / 2, touchArea.getMeasuredWidth());
                float y = toGlY(touchArea.getMeasuredHeight() / 2, touchArea.getMeasuredHeight());
                effectHolder.getVideoFilterWrapper().setEffectTransform(x, y, transform.rotation, transform.scale, previewSession.paramId, previewSession.effectId, true);
            }

            @Override
            public void onSelected(boolean selected, boolean isDpItem, DynamicBaseComponent dynamicBaseComponent, boolean haDrawed) {
                Activity activity = getEditActivity();
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                // The preview is always stopped first and restarted only for items the component
                // marks with isDpItem, so one effect never stacks twice.
                if (selected) {
                    //选中之前做清除操作，避免一个特效多次叠加
                    stopPreviewEffect();
                    if (isDpItem) {
                        startPreviewEffect();
                    }
                } else {
                    //当之前选中，现在未选中的时候,要做如下操作
                    stopPreviewEffect();
                }
                if (dynamicBaseComponent instanceof WebIcon && selected) {
                    if (getEditActivity() != null && !getEditActivity().isDestroyed()) {
                        getEditActivity().setComponentActive(true);
                        getEditActivity().updateComponentPanel(iconId);
                    }
                }
                // The statistic is sent only when the component reports that drawing happened and
                // an item is selected.
                if (selectedItem != null && haDrawed) {
                    RecordStatistic.reportEvent20320_0005(String.valueOf(getTypeId()), String.valueOf(getIconId()), String.valueOf(selectedItem.info.id),
                            dynamicBaseComponent.componentName);
                }
            }

            @Override
            public void onSendConfig(HashMap<String, Object> data) {
                // Config is merged into configParams even without a preview, so the next press
                // still applies it to the new session.
                configParams.putAll(data);
                MLog.info(TAG, "onSendConfig Data: %s ", data);
                if (previewSession == null) {
                    MLog.error(TAG, "mPreviewEffectSession null");
                    return;
                }
                if (getEffectHolder() == null) {
                    return;
                }
                VideoFilterWrapper videoFilterWrapper = getEffectHolder().getVideoFilterWrapper();
                if (videoFilterWrapper == null) {
                    return;
                }
                videoFilterWrapper.setEffectConfig(previewSession.effectId, data);
            }

            @Override
            public void onSpeed(float speed) {
                // Stored on the item and applied to the player at the next ACTION_DOWN; ACTION_UP
                // resets the player to speed 1.
                selectedItem.currentSpeed = speed;
            }

            @Override
            public void onText(String text) {
                // Used at ACTION_DOWN only when configParams is empty.
                inputText = text;
            }

            @Override
            public void onTouch(MotionEvent event, HashMap<String, Object> touchData, float translateX, float translateY) {
                // Touch data is kept even when the player is missing, so later moves can still
                // send it.
                if (touchData != null) touchParams.putAll(touchData);
                if (getEffectHolder() == null) {
                    MLog.error(TAG, "onTouch effectHolder == null");
                    return;
                }
                dispatchTouch(event.getAction(), translateX, translateY);
            }
        });

        // The item's tip is shown while it is selected; items without a tip close any tip left
        // from the previous item.
        if (!TextUtils.isEmpty(selectedItem.info.tip)) {
            showTip(selectedItem.info.tip);
        } else {
            dismissTip();
        }

        //全局特效立刻开始播放结束取消
        if (selectedItem.globalEffect) {
            EffectHolder effectHolder = getEffectHolder();
            if (effectHolder == null) {
                MLog.error(TAG, "addOperation effectHolder == null");
                return;
            }
            // A global effect is applied at once to the whole video without a touch: its session
            // id equals its renderer effect id instead of taking the draft counter, and it is
            // pushed onto appliedSessions here rather than through applyRunnable.
            currentSession = new EffectSession();
            currentSession.iconId = iconId;
            currentSession.tabIndex = tabLayout.getSelectedTabPosition();
            currentSession.item = selectedItem;
            VideoFilterWrapper videoFilterWrapper = effectHolder.getVideoFilterWrapper();
            int sessionId = videoFilterWrapper.createExclusiveEffect(selectedItem.exclusiveTag);
            registerEventCallback(sessionId);
            currentSession.sessionId = sessionId;
            currentSession.effectId = sessionId;
            // 创造音效
            currentSession.audioId = getEffectHolder().addMagicAudioToPlay(getEffectHolder().getCurrentVideoPosition(), com.bi.minivideo.main.camera.edit.audio.EffectAudioHelper.getAudioPath(selectedItem.effectPath));
            MLog.debug(TAG, "setEditStickerEffectPath [effect_path:%s][effectId:%d]", selectedItem.effectPath, sessionId);
            int paramId = videoFilterWrapper.setEffectPath(selectedItem.effectPath, sessionId, true);
            videoFilterWrapper.setEffectTime(-1, -1, paramId, sessionId);
            currentSession.paramId = paramId;
            applyColor(videoFilterWrapper, paramId, sessionId);
            //控制景进度条
            progressBar.setEnabled(true);
            effectHolder.setLoopPlay(true);
            if (currentSession != null) {
                // The segment spans from 0 to the bar's maximum, covering the whole video.
                currentSession.endPoint = (int) progressBar.getMax();
                if (!TextUtils.isEmpty(currentSession.item.signIconPath)) {
                    int exclusive = !TextUtils.equals(currentSession.item.exclusiveTag, "-1") ? 1 : 0;
                    progressBar.addIconSegment(currentSession.sessionId, 0, currentSession.endPoint, currentSession.item.signIconPath, exclusive);
                } else {
                    int exclusive = !TextUtils.equals(currentSession.item.exclusiveTag, "-1") ? 1 : 0;
                    progressBar.addColorSegment(currentSession.sessionId, 0, currentSession.endPoint, currentSession.item.signColor, exclusive);
                }
            }
            appliedSessions.push(currentSession);
            controlView.setVisibility(View.VISIBLE);
            controlView.requestLayout();
            // Counts the global application toward the item's limit in the same way a touch
            // application does.
            int id = selectedItem.info.id;
            int count = effectUseCounts.get(id) == null ? 0 : effectUseCounts.get(id);
            effectUseCounts.put(id, count + 1);
        }
    }

    @Override
    public void onEffectShow() {
        // Shows the current tab's items again and starts a fresh exposure record for the visible
        // type.
        super.onEffectShow();
        refreshBrickList();
        BrushExposureReporter.clear();
        syncTabStatus();
    }

    @Override
    public void onEffectHide() {
        // Tears down interaction when the panel hides: stops preview, detaches the touch and
        // control listeners, hides the control view, drops the selection, flushes exposure
        // statistics and cancels any pending panel collapse.
        super.onEffectHide();
        stopPreviewEffect();
        touchArea.setOnTouchListener(null);
        controlView.setOnClickListener(null);
        controlView.setVisibility(View.INVISIBLE);
        //destroy播放菜单
        if (getEditActivity() != null) {
            getEditActivity().destroyPlayMenu();
        }
        clearSelection();
        selectedItem = null;
        BrushExposureReporter.report();
        BrushExposureReporter.clear();
        disposeTimer();
    }

    private void disposeTimer() {
        // Safe to call repeatedly; the field is nulled in every case so scheduleCollapsePanel can
        // arm a new timer.
        if (recoverDisposable != null && !recoverDisposable.isDisposed()) {
            recoverDisposable.dispose();
        }
        recoverDisposable = null;
    }

    /**
     * 按下后延迟收起组件面板
     */
    private void scheduleCollapsePanel() {
        // At most one timer runs at a time, and only while the panel is expanded. A release before
        // 500 ms disposes it in dispatchTouch, so only a press held longer than that collapses the
        // panel.
        if (recoverDisposable == null && getEditActivity() != null && getEditActivity().isPanelExpanded()) {
            recoverDisposable = io.reactivex.Observable.timer(500L, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(tick -> {
                // Cleared before collapsing so the next press can schedule again.
                recoverDisposable = null;
                getEditActivity().collapsePanel(iconId);
            });
        }
    }

    private void syncTabStatus() {
        // Tells the exposure reporter which type id the following exposures belong to.
        BrushExposureReporter.setCurrentType(getTypeId());
    }

    private void showTip(String tip) {
        // The tip helper is created on first use and reused afterwards.
        if (tipHelper == null) {
            tipHelper = new TipPopupHelper();
        }
        tipHelper.show(getActivity(), tip);
    }

    private void dismissTip() {
        if (tipHelper == null) {
            return;
        }
        tipHelper.dismiss();
    }

    /**
     * Also makes this fragment the control view's click handler and shows the view if sessions are
     * already applied, for example after recovery from a draft.
     */
    public void setControlView(View controlView) {
        this.controlView = controlView;
        this.controlView.setOnClickListener(this);
        if (!appliedSessions.isEmpty()) {
            this.controlView.setVisibility(View.VISIBLE);
        }
    }

    public int getIconId() {
        return iconId;
    }

    /**
     * Takes effect only when called before onViewCreated; otherwise setupProgressBar creates its
     * own bar.
     */
    public void setProgressBar(VideoFrameSeekBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Adds the bar to the layout, sizes it to the video duration, seeks the player on user drags
     * and marks the recording break points stored in the draft.
     */
    private void setupProgressBar(ViewGroup layout) {
        if (progressBar == null) {
            MLog.info(TAG, "mVideoProgress == null");
            progressBar = new VideoFrameSeekBar(getContext());
        }
        layout.addView(progressBar);
        progressBar.setFrameSeekBarListener(() -> {
            MLog.info(TAG, "onTouchUp:");
            StatisticManager.reportEvent("20320", "0009", String.valueOf(getTypeId()), String.valueOf(iconId));
            StatisticManager.reportEvent("20320", "0012", String.valueOf(getTypeId()), String.valueOf(iconId));
        });
        progressBar.setMax(getEffectHolder().getDuration());
        progressBar.setOnSeekBarChangeListener((pos, fromUser) -> {
            // Only user drags seek; progress set from onProgress also reaches this listener but is
            // ignored.
            if (fromUser) {
                if (getEffectHolder() != null) {
                    getEffectHolder().seekTo(pos);
                    if (getEffectHolder().isPlaying()) {
                        getEffectHolder().pause();
                    }
                }
            }
        });
        RecordPrivate recordPrivate = getEditDraftController().getDraftModel().getRecordPrivate(getEditDraftController().getDraftId());
        // Without a record entry an empty string is parsed, which yields no break points.
        String breakPoint = recordPrivate != null ? recordPrivate.mBreakPointTimes : "";
        List<Integer> breakPointList = RecordDraftController.parseIntStack(breakPoint);
        // 没有打断点
        if (breakPointList.size() <= 0) {
            return;
        }
        List<Integer> percentList = new ArrayList<>();
        try {
            // The last break point is taken as the total and every point is scaled to the bar's
            // range. Example: break points 0, 3000, 7000 and 10000 on a bar with maximum 20000
            // give rate 2 and marks 0, 6000, 14000 and 20000.
            float totalTime = breakPointList.get(breakPointList.size() - 1);
            float rate = (float) progressBar.getMax() / totalTime;
            for (int point : breakPointList) {
                float percent = point * rate;
                percentList.add((int) percent);
            }
        } catch (Exception e) {
            MLog.error(TAG, "cal percent error:", e);
        }
        // The first and last marks are dropped, so the example draws only 6000 and 14000; lists of
        // two or fewer marks draw nothing.
        if (percentList.size() > 2) {
            progressBar.setBreakPoint(percentList.subList(1, percentList.size() - 1));
        }
        // The theme-aware getDrawable overload is only called on API levels that have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar.setBreakPointIndicatorDrawable(getResources().getDrawable(R.drawable.edit_ico_break_point, getActivity().getTheme()));
        } else {
            progressBar.setBreakPointIndicatorDrawable(getResources().getDrawable(R.drawable.edit_ico_break_point));
        }
    }

    /**
     * Full-screen confirmation that cannot be dismissed by touching outside; the runnable runs
     * only on confirm.
     */
    private void showDiscardDialog(Runnable confirmRun) {
        new ConfirmDialog.Builder().title(getString(R.string.edit_video_discard_current_changes))
                .cancelText(getString(R.string.edit_video_back_confirm_stay))
                .confirmText(getString(R.string.edit_video_back_confirm_back))
                .canceledOnTouchOutside(false)
                .confirmListener(new ConfirmDialog.Builder.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmRun.run();
                    }
                })
                .showFullScreen(true).build().show(getActivity());
    }

    private Handler getViewHandler() {
        // Created lazily on the main looper; both applyRunnable and the filter-info work are
        // posted to it.
        if (viewHandler == null) {
            viewHandler = new Handler(Looper.getMainLooper());
        }
        return viewHandler;
    }

    public TabLayoutEx.Tab getSelectedTab() {
        if (tabLayout == null) {
            return null;
        }
        int pos = tabLayout.getSelectedTabPosition();
        return tabLayout.getTabAt(pos);
    }

    /**
     * Tab tags come from category ids and may arrive as Double, Long or Integer; each is narrowed
     * to int, so a tag of 12.0 gives 12. No tab or no tag gives 0.
     */
    public int getTypeId() {
        TabLayoutEx.Tab tab = getSelectedTab();
        if (tab == null) {
            return 0;
        }
        Object id = tab.getTag();
        if (id == null) {
            return 0;
        }
        if (id instanceof Double) {
            return ((Double) id).intValue();
        } else if (id instanceof Long) {
            return ((Long) id).intValue();
        } else {
            return (Integer) id;
        }
    }

    /**
     * Shared by the touch area, the list long press and the component touch callback, all in GL
     * coordinates. Returns whether a session is open after handling: refusals on DOWN return true
     * early so the gesture keeps coming, and UP returns false after applyRunnable clears the
     * session.
     */
    private boolean dispatchTouch(int action, float x, float y) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Scheduled before any check, so even a refused press can collapse the panel.
                scheduleCollapsePanel();
                // Checks run in order and each refusal shows its own toast: no item, item not in
                // state 5, empty path, bar at its end, per-item limit, 40 applied sessions, then
                // memory.
                if (selectedItem == null) {
                    if (iconId == 1) showToastRes(R.string.edit_video_select_effect_tip);
                    else if (iconId == 2) showToastRes(R.string.edit_video_select_brush_tip);
                    else if (iconId == 4) showToastRes(R.string.edit_video_select_text_effect);
                    MLog.warn(TAG, "no effect selected");
                    return true;
                }
                if (selectedItem.state != 5) {
                    showToastRes(R.string.edit_video_effect_file_is_downloading);
                    MLog.warn(TAG, "effect had not prepared");
                    return true;
                }
                if (TextUtils.isEmpty(selectedItem.effectPath)) {
                    showToastRes(R.string.edit_video_effect_file_not_found);
                    MLog.warn(TAG, "effect path empty");
                    return true;
                }
                if (progressBar.getProgress() == progressBar.getMax()) {
                    showToastRes(R.string.edit_video_effect_end_tip);
                    MLog.warn(TAG, "video end");
                    return true;
                }
                // A limitCount of 0 means no limit, and an item never applied has no count entry
                // and passes.
                if (selectedItem.limitCount != 0 && effectUseCounts.get(selectedItem.info.id) != null) {
                    int count = effectUseCounts.get(selectedItem.info.id);
                    if (count >= selectedItem.limitCount) {
                        showToast(getString(R.string.edit_video_effect_limit_warn, selectedItem.limitCount));
                        MLog.warn(TAG, "reach limit");
                        return true;
                    }
                }
                if (appliedSessions.size() >= 40) {
                    showToastWithValue(getString(R.string.edit_video_add_reach_limit), 40);
                    MLog.warn(TAG, "reach account limit");
                    return true;
                }
                if (!memCheckHelper.checkMemory()) {
                    if (iconId == 1) showToastRes(R.string.edit_video_effect_memory_lack);
                    else if (iconId == 2) showToastRes(R.string.edit_video_graffiti_memory_lack);
                    else if (iconId == 4) showToastRes(R.string.edit_video_text_effect_memory_lack);
                    MLog.warn(TAG, "reach memory limit");
                    return true;
                }
                // The speed chosen through the component applies only while the finger is down.
                getEffectHolder().setSpeed(selectedItem.currentSpeed);
                currentSession = new EffectSession();
                currentSession.iconId = iconId;
                currentSession.tabIndex = tabLayout.getSelectedTabPosition();
                currentSession.item = selectedItem;
                // Start point is the current bar progress; onProgress then moves endPoint forward
                // as playback runs.
                currentSession.startPoint = (int) progressBar.getProgress();

                memCheckHelper.onEffectStart();
                VideoFilterWrapper videoFilterWrapper = getEffectHolder().getVideoFilterWrapper();
                int effectId = videoFilterWrapper.createExclusiveEffect(selectedItem.exclusiveTag);
                registerEventCallback(effectId);
                // The session id comes from a counter stored in the draft, so ids stay unique
                // across all sessions saved in the same draft; it is kept apart from the
                // renderer's effect id.
                getEditDraftController().getEditPrivate().sessionIdCounter++;
                currentSession.sessionId = getEditDraftController().getEditPrivate().sessionIdCounter;
                currentSession.effectId = effectId;
                // 创造音效
                currentSession.audioId = getEffectHolder().addMagicAudioToPlay(getEffectHolder().getCurrentVideoPosition(), com.bi.minivideo.main.camera.edit.audio.EffectAudioHelper.getAudioPath(selectedItem.effectPath));
                MLog.debug(TAG, "setEditStickerEffectPath [effect_path:%s][effectId:%d]", selectedItem.effectPath, effectId);
                // Places the new effect at the touch point with the current rotation and scale.
                int paramId = videoFilterWrapper.setEffectPathAt(selectedItem.effectPath, effectId, x, y, transform.rotation, transform.scale, false);
                currentSession.paramId = paramId;
                applyColor(videoFilterWrapper, paramId, effectId);
                // 应用期间禁止拖动进度条
                progressBar.setCanTouchSeekBar(false);
                progressBar.setLastStartPointPos(currentSession.startPoint);
                // Looping is off while applying so playback does not wrap past the end;
                // applyRunnable turns it back on.
                getEffectHolder().setLoopPlay(false);
                getEffectHolder().resume();

                // The preview is removed only after the new effect is set up, and stopping it also
                // re-enables the applied sessions it had hidden.
                stopPreviewEffect();
                getEditActivity().onEffectApplyStart();

                MLog.debug(TAG, "changeEditStickerEffectParam [x:%f][y:%f][paramId:%d][effectId:%d]", x, y, paramId, effectId);

                // Component config takes priority; the input text is sent only when no config was
                // collected.
                if (configParams != null && configParams.size() > 0) {
                    videoFilterWrapper.setEffectConfig(currentSession.effectId, configParams);
                } else if (!StringUtils.isEmpty(inputText)) {
                    String[] textValues = {inputText};
                    videoFilterWrapper.setEffectTexts(textValues, currentSession.paramId, currentSession.effectId);
                }
                // Operation codes 0, 2, 1 and 3 stand for DOWN, MOVE, UP and CANCEL in
                // notifyEditOp.
                notifyEditOp(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves the open session's effect to the new position with the current rotation
                // and scale, and resends touch parameters on every move.
                EffectHolder effectHolder = getEffectHolder();
                VideoFilterWrapper videoFilterWrapper = effectHolder.getVideoFilterWrapper();
                if (currentSession != null) {
                    MLog.debug(TAG,
                            "changeEditStickerEffectParam [x:%f][y:%f][paramId:%d][effectId:%d][Rotation:%s][Scale:%s]",
                            x,
                            y,
                            currentSession.paramId,
                            currentSession.effectId,
                            transform.rotation,
                            transform.scale);
                    videoFilterWrapper.setEffectTransform(x, y, transform.rotation, transform.scale, currentSession.paramId, currentSession.effectId, true);
                    if (touchParams != null && touchParams.size() > 0) {
                        videoFilterWrapper.setEffectConfig(currentSession.effectId, touchParams);
                    }
                } else {
                    //如果已经AUTO_STOP了currentSession就变成null，调用到这里就直接返回
                    MLog.debug(TAG, "changeEditStickerEffectParam hasAutoStop!!!");
                }
                notifyEditOp(2);
                break;
            }
            case MotionEvent.ACTION_UP: {
                MLog.info(TAG, "touch up");
                // Disposing first keeps a short press from collapsing the panel after release.
                disposeTimer();
                applyRunnable.run();
                //还原播放速度
                getEffectHolder().setSpeed(1);
                notifyEditOp(1);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                MLog.debug(TAG, "touch cancel");
                // Cancel leaves currentSession as it is and only stops the collapse timer.
                disposeTimer();
                notifyEditOp(3);
                break;
            }
        }
        return currentSession != null;
    }

    private void notifyEditOp(int op) {
        // Only the text effect panel (iconId 4) forwards edit operations to the component manager.
        if (iconId == 4) {
            getEditActivity().getComponentManager().onEditOp(op);
        }
    }

    /**
     * Copies the renderer's current filter config JSON into the draft and saves it; an empty
     * config leaves the draft unchanged. It is called after every change to the applied sessions.
     */
    private void updateFilterConfig() {
        MLog.info(TAG, "updateFilterConfig");
        EffectHolder effectHolder = getEffectHolder();
        if (effectHolder == null) {
            MLog.error(TAG, "updateFilterConfig effectHolder == null");
            return;
        }
        VideoFilterWrapper videoFilterWrapper = effectHolder.getVideoFilterWrapper();
        String config = videoFilterWrapper.getFilterConfig();
        if (!TextUtils.isEmpty(config)) {
            getEditDraftController().getEditPrivate().mEffectConfigJson = config;
            getEditDraftController().updateDraft(true);
        }
    }

    /**
     * 监听滤镜信息，获取特效时长并在进度满一圈时自动应用特效
     */
    private void listenFilterInfo() {
        EffectHolder effectHolder = getEffectHolder();
        if (effectHolder == null) {
            MLog.error(TAG, "setFilterInfoListener effectHolder == null");
            return;
        }
        VideoFilterWrapper videoFilterWrapper = effectHolder.getVideoFilterWrapper();
        // The listener's work is posted to the main-looper handler and dropped unless a press is
        // open and an item is selected.
        videoFilterWrapper.setFilterInfoListener((filterType, filterInfo) -> {
            MLog.debug(TAG, "setFilterInfoListener " + filterType);
            getViewHandler().post(() -> {
                if (currentSession == null) return;

                if (selectedItem == null) return;
                int duration = 0;
                // The item's own durationMS wins over the duration the renderer reports; zero from
                // both means no automatic apply.
                if (selectedItem.durationMS > 0) {
                    duration = selectedItem.durationMS;
                } else {
                    duration = filterInfo.config.duration;
                }
                MLog.debug(TAG, "getDuration " + duration);
                if (duration == 0) {
                    return;
                }
                if (progressBar != null) {
                    progressBar.setEffectDuration((long) duration);
                }
                if (arcProgress != null) {
                    // A fresh listener replaces any earlier one; once the arc sweeps a full 360
                    // degrees, applyRunnable is posted to close the session as if the finger had
                    // lifted.
                    arcProgress.setSweepAngleListener(sweepAngle -> {
                        if (sweepAngle >= 360) {
                            getViewHandler().post(applyRunnable);
                        }
                    });
                }
            });
        });
    }

    /**
     * Long press on a list cell: after 150 ms held, the item is selected through the click path;
     * after 100 ms more, list scrolling is locked and a DOWN and a MOVE are simulated at GL (0,
     * 0), the frame center. Releasing or cancelling at any time unlocks scrolling and sends an UP,
     * which closes any open session.
     */
    @OnBrickEvent(eventType = 2, value = "magicItem")
    void onBrickTouch(BrickInfo info, Object... args) {
        MotionEvent event = (MotionEvent) args[0];
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchActive = true;
            long now = System.currentTimeMillis();
            touchStartSum = event.getX() + event.getY();
            // touchActive is checked again inside each delay because the finger may have lifted in
            // between.
            mainHandler.postDelayed(() -> {
                if (touchActive) {
                    View touchAnchor = (View) args[1];
                    onMagicItemClick(info, touchAnchor);
                    mainHandler.postDelayed(() -> {
                        if (touchActive) {
                            //长按View之前，禁止列表滚动
                            layoutManager.setScrollEnabled(false);
                            //模拟按下并移动，开始应用特效
                            dispatchTouch(MotionEvent.ACTION_DOWN, 0, 0);
                            dispatchTouch(MotionEvent.ACTION_MOVE, 0, 0);
                        }
                    }, 100);
                }
            }, 150);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchActive = false;
            layoutManager.setScrollEnabled(true);
            dispatchTouch(MotionEvent.ACTION_UP, 0, 0);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && touchActive) {
            float touchSum = event.getX() + event.getY();
            float delta = Math.abs(touchStartSum - touchSum);
        }
    }

    private void refreshBrickList() {
        // Shows the selected tab's icons and restores its saved scroll state, or scrolls to the
        // start when none was saved; before any tab exists a load is triggered instead.
        if (selectedTab >= 0) {
            brickList.setSingleTypeData("magicItem", viewModel.getIcons(selectedTab));
            Parcelable savedState = viewModel.getSavedState(selectedTab);
            if (savedState != null) {
                brickList.getLayoutManager().onRestoreInstanceState(savedState);
            } else {
                brickList.getLayoutManager().scrollToPosition(0);
            }
        } else {
            if (viewModel != null) {
                viewModel.loadIfNotLoading();
            }
            MLog.info(TAG, " Cur Tab Index %s ", selectedTab);
        }
    }

    private void updateBrushData(List<LocalEffectCategory> cats) {
        MLog.info(TAG, "updateBrushData() dynamic addBrickListView");
        // Only non-null categories with at least one icon and of graffiti type get a tab; the tab
        // at position 0 is selected afterwards.
        for (int i = 0; i < cats.size(); i++) {
            LocalEffectCategory effectCategory = cats.get(i);
            if (effectCategory == null) {
                continue;
            }
            List<LocalEffectItem> icons = effectCategory.icons;
            if (icons == null || icons.size() == 0) {
                continue;
            }
            if (effectCategory.category.getExtendObj().type == StickerGroupExpandJson.StickerType.GRAFFITI) {
                addTab(effectCategory.category);
            }
        }
        selectFirstTab(cats);
    }

    private void selectFirstTab(List<LocalEffectCategory> categories) {
        // Always picks position 0; the category list passed in is not consulted.
        selectedTab = 0;
        tabLayout.selectTab(selectedTab);
    }

    private void addTab(EffectCategory category) {
        final TabLayoutEx.Tab tab = tabLayout.newTab();
        // The category id becomes the tab tag read by getTypeId; tabs are added unselected so
        // selectFirstTab decides the selection.
        tab.setTag(category.id);
        tab.setText(category.name);
        tab.setTips(category.getGrafitTagTips());
        tabLayout.addTab(tab, false);
    }

    /**
     * Also makes this fragment the area's touch listener; onEffectHide removes it again.
     */
    public void setTouchArea(View area) {
        MLog.info(TAG, "setTouchArea");
        this.touchArea = area;
        touchArea.setOnTouchListener(this);
    }

    /**
     * 底下框框不带预览的特效，在这里设置一个特效
     * 用完之后要及时清除设置
     */
    private void startPreviewEffect() {
        // Creates an effect centered in the frame with the current transform, color and config,
        // pauses playback and keeps re-rendering the paused frame. Applied sessions are disabled
        // meanwhile so only the preview is seen; stopPreviewEffect reverses each step.
        if (selectedItem == null) {
            return;
        }
        EffectHolder effectHolder = getEffectHolder();
        VideoFilterWrapper videoFilterWrapper = effectHolder.getVideoFilterWrapper();
        // Unlike touch and global sessions, the preview uses createEffect rather than an exclusive
        // effect.
        int sessionId = videoFilterWrapper.createEffect();
        registerEventCallback(sessionId);
        previewSession = new EffectSession();
        previewSession.sessionId = sessionId;
        previewSession.effectId = sessionId;
        previewSession.item = selectedItem;
        previewSession.audioId = getEffectHolder().addMagicAudioToPlay(getEffectHolder().getCurrentVideoPosition(), com.bi.minivideo.main.camera.edit.audio.EffectAudioHelper.getAudioPath(selectedItem.effectPath));
        int paramId = videoFilterWrapper.setEffectPath(selectedItem.effectPath, sessionId, true);
        previewSession.paramId = paramId;
        applyColor(videoFilterWrapper, paramId, sessionId);
        //预览的时候，暂时将配置参数给特效,注意在应用的时候，一定要清除掉，否则会影响后续特效的运行
        if (configParams != null && configParams.size() > 0) {
            videoFilterWrapper.setEffectConfig(previewSession.effectId, configParams);
        }

        float x = toGlX(touchArea.getMeasuredWidth() / 2, touchArea.getMeasuredWidth());
        float y = toGlY(touchArea.getMeasuredHeight() / 2, touchArea.getMeasuredHeight());
        //给一个默认的位置
        videoFilterWrapper.setEffectTransform(x, y, transform.rotation, transform.scale, paramId, sessionId, true);
        //因为预览的时候还是需要暂停界面
        getEffectHolder().pause();
        // Repeat rendering keeps the preview effect animating while the video is paused.
        getEffectHolder().startRepeatRender();
        getEditActivity().refreshPlayMenu();
        //预览时暂时关闭已应用的特效
        setSessionsPreview(false);
    }

    /**
     * Reports each fully visible item for exposure; when no item is fully visible the first
     * position is -1 and the loop stops at once.
     */
    private void reportVisibleItems() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) brickList.getLayoutManager();
        int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        for (int i = firstItemPosition; i <= lastItemPosition; i++) {
            int count = brickList.getAdapter().getItemCount();
            if (i < 0 || i >= count) {
                break;
            }
            BrickInfo brickInfo = brickList.getBrickInfo(i);
            if (brickInfo != null) {
                LocalEffectItem effectItem = (LocalEffectItem) brickInfo.getExtra();
                if (effectItem != null) {
                    BrushExposureReporter.addExposure(getTypeId(), effectItem.info.id);
                }
            } else {
                MLog.warn(TAG, "brickInfo is null");
            }
        }
    }

    /**
     * Reverses startPreviewEffect: re-enables applied sessions, stops repeat rendering, removes
     * the preview effect and its audio and redraws the last frame. previewSession becomes null, so
     * later calls return at once.
     */
    private void stopPreviewEffect() {
        if (previewSession == null) {
            return;
        }
        if (getEffectHolder() == null) {
            MLog.error(TAG, "stopPreviewEffect EffectHolder null");
        }
        setSessionsPreview(true);
        getEffectHolder().stopRepeatRender();
        VideoFilterWrapper videoFilterWrapper = getEffectHolder().getVideoFilterWrapper();
        videoFilterWrapper.removeEffect(previewSession.paramId, previewSession.effectId);
        getEffectHolder().removeAudio(previewSession.audioId);
        getEffectHolder().renderLastFrame();
        previewSession = null;
    }

    /**
     * The flag goes straight to setEffectEnabled for each applied session: false hides them while
     * previewing, true shows them again.
     */
    private void setSessionsPreview(boolean preview) {
        VideoFilterWrapper videoFilterWrapper = getEffectHolder().getVideoFilterWrapper();
        if (videoFilterWrapper == null) {
            return;
        }
        if (appliedSessions == null || appliedSessions.isEmpty()) {
            return;
        }
        Iterator<EffectSession> iterator = appliedSessions.iterator();
        while (iterator.hasNext()) {
            EffectSession next = iterator.next();
            videoFilterWrapper.setEffectEnabled(next.effectId, preview);
        }
    }

    private void recoverEffects() {
        MLog.info(TAG, "no need to recover");
        // Recovery only happens when the activity was started with KEY_DATA_VIDEO_FROM equal to 2.
        int intExtra = getEditActivity().getIntent().getIntExtra("KEY_DATA_VIDEO_FROM", 0);
        if (intExtra != 2) {
            MLog.warn(TAG, "not from draft");
            return;
        }
        List<RecoverEffectSession> effectSessions = getEditDraftController().getEditPrivate().mAddedEffects;
        if (effectSessions == null) {
            MLog.warn(TAG, "no effect to recover");
            return;
        }
        // Draft entries with this fragment's iconId get their seek bar segments back, are pushed
        // onto appliedSessions in list order and counted toward the item limits.
        for (RecoverEffectSession effectData : effectSessions) {
            MLog.debug(TAG, "iconId [sessionId:%d][addedEffect:%d][frag:%d]", effectData.mEffectSessionId, effectData.mIconId, iconId);
            if (effectData.mIconId == iconId) {
                MLog.debug(TAG, "recoverAddedEffects [startPoint:%d][endPoint:%d][paramId:%d][sessionId:%d][effectId:%d]", effectData.mStartPoint, effectData.mEndPoint,
                        effectData.mParamId, effectData.mEffectSessionId, effectData.mEffectApplyId);
                if (!TextUtils.isEmpty(effectData.signIconPath)) {
                    int exclusive = !TextUtils.equals(effectData.exclusiveTag, "-1") ? 1 : 0;
                    progressBar.addIconSegment(effectData.mEffectSessionId, effectData.mStartPoint, effectData.mEndPoint, effectData.signIconPath, exclusive);
                } else {
                    int exclusive = !TextUtils.equals(effectData.exclusiveTag, "-1") ? 1 : 0;
                    progressBar.addColorSegment(effectData.mEffectSessionId, effectData.mStartPoint, effectData.mEndPoint, effectData.signColor, exclusive);
                }
                appliedSessions.push(effectData.toSession());
                //相同的特效数量统计一下
                int id = effectData.mEffectInfoId;
                int count = effectUseCounts.get(id) == null ? 0 : effectUseCounts.get(id);
                effectUseCounts.put(id, count + 1);
            }
        }
        // The check covers the whole draft list, not only this iconId's entries, and needs
        // controlView already set whenever any exist.
        if (!effectSessions.isEmpty()) {
            controlView.setVisibility(View.VISIBLE);
            controlView.requestLayout();
        }
        // The recovered sessions become the base, so cancel in the first round keeps them.
        baseSessions.clear();
        baseSessions.addAll(appliedSessions);
    }

    private void observeDebugCmd() {
        // Acts on debug command updates only while pendingItem is set: undone sessions are purged
        // when anything is applied, and the item is reset to state 3 and downloaded again.
        OfDebugCmdLiveData.instance.observe(this, debugCommand -> {
            //调试素材更新后，移除已撤销的特效并重新下载素材
            if (pendingItem != null) {
                if (!appliedSessions.isEmpty()) {
                    Iterator<EffectSession> iterator = undoneSessions.iterator();
                    while (iterator.hasNext()) {
                        EffectSession undoneSession = iterator.next();
                        removeSession(undoneSession);
                        removeEffectFromDraft(undoneSession);
                        appliedSessions.remove(undoneSession);
                    }
                    undoneSessions.clear();
                }
                pendingItem.state = 3;
                viewModel.downloadEffect(pendingItem);
                showToast("已更新调试素材");
            }
        });
    }

    /**
     * Pops the most recent applied session and rewinds the player and bar to its start. Sessions
     * added this round are destroyed; base sessions are only disabled, muted and kept in
     * undoneSessions so cancel can restore them. In both cases the draft entry is removed and the
     * use count decremented.
     */
    public void undoEffect() {
        MLog.info(TAG, "undo effect");
        if (appliedSessions.isEmpty()) {
            MLog.info(TAG, "undo but no session");
            controlView.setVisibility(View.INVISIBLE);
            return;
        }
        EffectHolder effectHolder = getEffectHolder();
        if (effectHolder == null) {
            MLog.error(TAG, "undo effectHolder == null");
            return;
        }
        effectHolder.pause();
        EffectSession session = appliedSessions.pop();
        effectHolder.seekTo(session.startPoint);
        progressBar.clearEditFrame();
        progressBar.setProgress(session.startPoint);
        progressBar.setSegmentVisible(session.sessionId, false);
        // Membership in baseSessions decides whether undo destroys the session or only hides it.
        boolean needRemove = !baseSessions.contains(session);
        if (needRemove) {
            effectHolder.getVideoFilterWrapper().removeEffect(session.paramId, session.effectId);
            memCheckHelper.removeSession(session);
            effectHolder.removeAudio(session.audioId);
        } else {
            effectHolder.getVideoFilterWrapper().setEffectEnabled(session.effectId, false);
            effectHolder.setAudioVolume(session.audioId, 0f);
            undoneSessions.push(session);
        }
        MLog.info(TAG, "EffectSession: %s NeedRemove: %s ", session.effectId, needRemove);
        effectHolder.renderLastFrame();
        removeEffectFromDraft(session);
        updateFilterConfig();
        // The control view, which holds undo, is hidden once nothing is left to undo.
        if (appliedSessions.isEmpty()) {
            controlView.setVisibility(View.INVISIBLE);
        }
        if (session.item != null) {
            int id = session.item.info.id;
            int count = effectUseCounts.get(id) == null ? 0 : effectUseCounts.get(id);
            effectUseCounts.put(id, count - 1);
        }
    }

    /**
     * Destroys a session's seek bar segment, renderer effect, audio and memory tracking; the draft
     * entry and the applied stack are left to the caller.
     */
    private void removeSession(EffectSession effectSession) {
        EffectHolder effectHolder = getEffectHolder();
        if (effectHolder == null) {
            MLog.error(TAG, "removeEffect effectHolder == null");
            return;
        }
        //删除进度条绘制
        progressBar.removeSegment(effectSession.sessionId);
        //移除特效和音效
        effectHolder.getVideoFilterWrapper().removeEffect(effectSession.paramId, effectSession.effectId);
        effectHolder.removeAudio(effectSession.audioId);
        memCheckHelper.removeSession(effectSession);
    }

    /**
     * Maps 0..width to -1..1; example: x 270 on width 1080 gives 540 / 1080 - 1 = -0.5.
     */
    private float toGlX(float x, float width) {
        return (x * 2) / width - 1;
    }

    /**
     * Maps 0..height to 1..-1 so the top edge is +1; example: y 480 on height 1920 gives 1 - 960 /
     * 1920 = 0.5.
     */
    private float toGlY(float y, float height) {
        return 1 - (y * 2) / height;
    }

    /**
     * A color of -1 means none chosen and sends nothing; otherwise each channel is scaled to 0..1.
     * Example: 0xFF3366CC gives r 0.2, g 0.4 and b 0.8.
     */
    private void applyColor(VideoFilterWrapper wrapper, int paramId, int effectId) {
        if (transform.color != -1) {
            float r = Color.red(transform.color) / 255.0f;
            float b = Color.blue(transform.color) / 255.0f;
            float g = Color.green(transform.color) / 255.0f;
            wrapper.setEffectColor(effectId, paramId, r, g, b);
        }
    }

    /**
     * Logs the draft's session id and icon id pairs, then removes the entry that matches this
     * session and saves the change with applyChangesToDb; no match only logs a warning.
     */
    private void removeEffectFromDraft(EffectSession session) {
        MLog.info(TAG, "removeEffectFromDraft [id:%d][iconId:%d]", session.sessionId, iconId);
        ToMany<RecoverEffectSession> addedEffects = getEditDraftController().getEditPrivate().mAddedEffects;
        StringBuilder builder = new StringBuilder("[");
        for (RecoverEffectSession effectSession : addedEffects) {
            builder.append("(");
            builder.append(effectSession.mEffectSessionId);
            builder.append(" ");
            builder.append(effectSession.mIconId);
            builder.append(")");
            builder.append(",");
        }
        builder.append("]");
        MLog.info(TAG, "removeEffectFromDraft " + builder.toString());
        // A new RecoverEffectSession is built for the lookup, so finding the entry relies on that
        // class's equality.
        int pos = addedEffects.indexOf(RecoverEffectSession.fromSession(session));
        if (pos != -1) {
            addedEffects.remove(pos);
            addedEffects.applyChangesToDb();
        } else {
            MLog.warn(TAG, "removeEffectFromDraft but not exist");
        }
    }

    /**
     * Appends a new draft entry for the session and persists it at once; an existing entry for the
     * same session is not looked for.
     */
    private void addEffectToDraft(EffectSession session) {
        MLog.info(TAG, "addEffectToDraft [id:%d][iconId:%d]", session.sessionId, iconId);
        ToMany<RecoverEffectSession> addedEffects = getEditDraftController().getEditPrivate().mAddedEffects;
        StringBuilder builder = new StringBuilder("[");
        for (RecoverEffectSession effectSession : addedEffects) {
            builder.append("(");
            builder.append(effectSession.mEffectSessionId);
            builder.append(" ");
            builder.append(effectSession.mIconId);
            builder.append(")");
            builder.append(",");
        }
        builder.append("]");
        MLog.info(TAG, "addEffectToDraft " + builder.toString());
        addedEffects.add(RecoverEffectSession.fromSession(session));
        addedEffects.applyChangesToDb();
    }

    /**
     * Also links the arc to the progress bar when one is already set; listenFilterInfo and
     * applyRunnable attach and detach its sweep listener.
     */
    public void setArcProgress(ArcProgressView arcProgress) {
        this.arcProgress = arcProgress;
        if (progressBar != null) {
            progressBar.setArcProgressView(arcProgress);
        }
    }

    /**
     * Transform shared by all effects this fragment creates, reset whenever a new item is clicked.
     */
    class EffectTransform {

        /**
         * -1 marks no color chosen, which applyColor skips.
         */
        int color = -1;

        float scale = 1;

        int rotation = 0;

        public void reset() {
            color = -1;
            scale = 1;
            rotation = 0;
        }
    }

    /**
     * Sets the ICON_ID and UED_URL arguments that onAttach reads, so instances should be created
     * here.
     */
    public static VideoEffectBrushFragment newInstance(String jsonUrl, int iconId) {
        VideoEffectBrushFragment fragment = new VideoEffectBrushFragment();
        Bundle args = new Bundle();
        args.putString("UED_URL", jsonUrl);
        args.putInt("ICON_ID", iconId);
        fragment.setArguments(args);
        return fragment;
    }
}
