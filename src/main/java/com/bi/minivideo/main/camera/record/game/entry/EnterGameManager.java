/*
 * Coordinates how the recording screen enters a game or expression material. The constructor
 * subscribes to the Sly bus, wires one ExpressionRecordPresenter into both the game list and the
 * preload component, creates a GuideHelper and reads the launch parameters from the activity
 * intent into gameParam. From those parameters, handleEnterGame picks one path: open the
 * configuration list, start an expression preload, or prepare music. Guide visibility events
 * arriving through onGuideShow hide or reopen the list. The owner calls release to unsubscribe and
 * detach everything; after that, activity is null and the list methods guarded by it do nothing.
 */
package com.bi.minivideo.main.camera.record.game.entry;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.basesdk.util.StringUtils2;
import com.bi.minivideo.main.camera.record.TopicDataManager;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.game.PreloadComponent;
import com.bi.minivideo.main.camera.record.game.compoent.GameComponent;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.GuideShowEvent;
import com.bi.minivideo.main.camera.record.game.preload.ExpressionRecordPresenter;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.klog.api.KLog;

/**
 * 进入游戏管理类，
 * 需要手动建立/释放对象
 */
public class EnterGameManager {

    //活动的上下文
    private FragmentActivity activity;
    //记录进行游戏的参数
    private RecordGameParam gameParam = new RecordGameParam();
    //记录页面控件
    private RecordProcessComponent recordProcessComponent;
    //预加载控件
    private PreloadComponent preloadComponent;
    //游戏主逻辑控件
    private GameComponent gameComponent;
    //表情相关逻辑控制
    private ExpressionRecordPresenter expressionPresenter;
    //游戏处理完成的监听器
    private ExpressionRecord.ExpressionProcessListener expressionListener;
    //游戏引导帮助类
    private GuideHelper guideHelper;


    public EnterGameManager(FragmentActivity activity, RecordProcessComponent recordProcess, RecordPresenter recordPresenter,
                            PreloadComponent preloadComponent, RecordModel recordModel) {
        // Subscribing here lets this instance receive GuideShowEvent through onGuideShow until
        // release, the only place that unsubscribes.
        Sly.Companion.subscribe(this);
        this.activity = activity;
        this.preloadComponent = preloadComponent;
        recordProcessComponent = recordProcess;
        expressionPresenter = new ExpressionRecordPresenter(recordPresenter, recordModel.rootView);
        gameComponent = GameComponent.newInstance(recordModel.rootView);
        gameComponent.setPresenter(expressionPresenter);
        gameComponent.setRecordModel(recordModel);
        // The preload component is attached to the same presenter given to the game list, so both
        // work on one presenter's state.
        this.preloadComponent.attach(expressionPresenter);
        guideHelper = new GuideHelper(this.activity.getSupportFragmentManager());
        initRecordGameParams();
    }

    public void setExpressionListener(ExpressionRecord.ExpressionProcessListener expressionListener) {
        this.expressionListener = expressionListener;
    }

    /**
     * Reads string extras from the "bundle" Bundle; without that Bundle, gameParam keeps its
     * defaults. A missing or unparseable materialId, musicId, op or recordMode becomes -1, which
     * fails every check in handleEnterGame (op "2" gives operate 2, no op gives -1).
     */
    private void initRecordGameParams() {
        Bundle bundle = activity.getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            gameParam.materialId = StringUtils2.parseInt(bundle.getString("materialId"), -1);
            gameParam.mArrayMaterialIds = StringUtils2.toIntArray(bundle.getString("materialIds"));
            gameParam.materialType = bundle.getString("materialType");
            gameParam.resourceType = StringUtils2.toInt(bundle.getString("resourceType"));
            gameParam.topic = bundle.getString("topic");
            gameParam.musicId = StringUtils2.parseInt(bundle.getString("musicId"), -1);
            gameParam.operate = StringUtils2.parseInt(bundle.getString("op"), -1);
            gameParam.recordTimeMode = StringUtils2.parseInt(bundle.getString("recordMode"), -1);
        }

        // The topic store is reset even when there is no Bundle, so an earlier topic does not
        // carry over; a null topic is appended as an empty string.
        TopicDataManager.INSTANCE.clear();
        TopicDataManager.INSTANCE.append(gameParam.topic == null ? "" : gameParam.topic);
    }

    public RecordGameParam getGameParam() {
        return gameParam;
    }

    public void hideGameList() {
        // The list calls need the activity's fragment manager, so they are skipped once release
        // has nulled activity.
        if (activity != null) {
            gameComponent.hideComponent(activity.getSupportFragmentManager());
        }
    }

    public void initGameList() {
        if (activity != null) {
            gameComponent.initComponent(activity.getSupportFragmentManager());
        }
    }

    public boolean isGameListShowing() {
        return activity != null && gameComponent.isShowing();
    }

    /**
     * refreshGameList, refreshGameListOnShow and reloadGameList all just call updateList on the
     * component.
     */
    public void refreshGameList() {
        gameComponent.updateList();
    }

    /**
     * Unsubscribes first so no guide event reaches a half-released manager. Nulling
     * preloadComponent turns startPreload and preload into no-ops; gameComponent and
     * expressionPresenter are released but the fields stay set.
     */
    public void release() {
        Sly.Companion.unSubscribe(this);
        if (gameComponent != null) {
            gameComponent.releasePresenter();
        }
        if (null != preloadComponent) {
            preloadComponent.detach();
            preloadComponent = null;
        }
        if (expressionPresenter != null) {
            expressionPresenter.detachPresenter();
        }
        if (guideHelper != null) {
            guideHelper.release();
        }
        activity = null;
        recordProcessComponent = null;
        expressionListener = null;
    }

    /**
     * 刷新游戏列表
     */
    public void refreshGameListOnShow() {
        gameComponent.updateList();
    }

    /**
     * 重新加载游戏列表
     */
    public void reloadGameList() {
        gameComponent.updateList();
    }

    public void resumeExpressionRecord() {
        if (expressionPresenter != null) {
            expressionPresenter.clearEffectSelection();
        }
    }

    /**
     * 处理进入游戏逻辑
     *
     * @return true 表示当前逻辑处于游戏材料进行配置参处理阶段
     */
    public boolean handleEnterGame() {
        if (gameParam == null) {
            return false;
        }

        // Example: materialType " expression " with materialId 12 and op 2 trims to a match, so
        // the list opens at 12 and true is returned. The same launch with no op (-1) starts the
        // expression preload and returns false. A non-expression launch with musicId 5 only
        // prepares that music.
        if (isExpressionMaterial(gameParam)) {
            if (isOperateConfig(gameParam)) {
                //调起选择框
                KLog.info("EnterGameManager", "showConfigComponent materialId=%d", gameParam.materialId);
                // A non-empty id list takes precedence over the single materialId in choosing what
                // the list presents.
                if (gameParam.mArrayMaterialIds != null && gameParam.mArrayMaterialIds.length > 0) {
                    gameComponent.setPresenterIds(gameParam.mArrayMaterialIds);
                } else {
                    gameComponent.setPresenterPosition(gameParam.materialId);
                }
                showConfigComponent();
                return true;
            } else {
                //调过配置选项 执行预下载
                startPreload();
            }
        } else if (hasMusic(gameParam)) {
            //音乐，预加载
            preload();
        }
        return false;
    }

    /**
     * 显示配置页面
     */
    public void showConfigComponent() {
        if (activity != null) {
            gameComponent.showComponent(activity.getSupportFragmentManager());
        }
    }

    /**
     * 引导窗显示/隐藏时切换配置弹窗
     */
    @MessageBinding
    public void onGuideShow(GuideShowEvent event) {
        MLog.debug("EnterGameManager", "onGuideShow:" + (event == null ? "null event" : "isShow" + event.isShow));
        boolean isShowing = false;
        // A guide opening hides an open list so the two dialogs do not overlap.
        if (event.isShow) { // 引导窗显示
            if (gameComponent != null) {
                isShowing = gameComponent.isShowing();
                if (isShowing) { // 表情/音乐弹窗展示中（看视频就隐藏）
                    gameComponent.hideComponent(activity.getSupportFragmentManager());
                }
            }
        } else { // 结束
            if (gameComponent != null) {
                // When the list is already open, the close event neither reopens it nor notifies
                // recordProcessComponent.
                isShowing = gameComponent.isShowing();
                if (!isShowing) {
                    showConfigComponent(); // 只有当前没显示背景音乐或者特效弹窗, 才弹配置弹窗
                    if (recordProcessComponent != null) {
                        recordProcessComponent.onGuideHidden();
                    }
                }
            }
        }
        // The logged value is the state read before any hide or show, and stays false when
        // gameComponent is null.
        MLog.info("EnterGameManager", "mGameListComponent isShowing:" + isShowing);
    }

    /**
     * 判断是否是表情素材
     */
    private boolean isExpressionMaterial(RecordGameParam gameParam) {
        if (gameParam == null) {
            return false;
        }
        String type = gameParam.materialType;
        if (FP.empty(type)) {
            return false;
        }

        // Surrounding whitespace is ignored but case is not, and a materialId of 0 or the default
        // -1 never counts.
        return "expression".equals(type.trim())
                && gameParam.materialId > 0;
    }

    /**
     * 判断是否是音乐
     */
    private boolean hasMusic(RecordGameParam gameParam) {
        if (gameParam == null) {
            return false;
        }
        // A musicId of 0 or the parse default -1 means no music.
        return gameParam.musicId > 0;
    }

    /**
     * 判断当前操作是否为配置操作（operate 为 2 时弹出配置框）
     */
    private boolean isOperateConfig(RecordGameParam gameParam) {
        if (gameParam == null) {
            return false;
        }
        return 2 == gameParam.operate;
    }

    /**
     * 选择表情操作
     * defMaterialId 为默认选择的魔法ID，matetialIds 为魔法ID列表
     */
    public void applyExpressionMaterial(String defMaterialId, String matetialIds) {
        // Overwrites the launch parameters so that startPreload below sends the newly chosen
        // material; the type is forced to "expression" whatever the launch set.
        gameParam.materialId = StringUtils2.toInt(defMaterialId);
        gameParam.mArrayMaterialIds = StringUtils2.toIntArray(matetialIds);
        gameParam.materialType = "expression";

        startPreload();
        if (expressionPresenter != null) {
            expressionPresenter.autoSelectById();
            expressionPresenter.applyAutoSelectIds();
        }
    }

    /**
     * 清除特效和音乐魔法的选中状态
     */
    public void loadExpressionTypes() {
        // First clears both the effect and the music-magic selections, then sends a none-select
        // for each kind.
        if (expressionPresenter != null) {
            expressionPresenter.clearSelection(GroupExpandJson.ExpressionType.EFFECT);
            expressionPresenter.clearSelection(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
            expressionPresenter.sendNoneSelect(GroupExpandJson.ExpressionType.EFFECT);
            expressionPresenter.sendNoneSelect(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        }
    }


    /**
     * 开始预加载表情素材
     */
    private void startPreload() {
        // Does nothing after release. The listener passed is whatever setExpressionListener last
        // stored, so it has to be set before handleEnterGame or applyExpressionMaterial for
        // callbacks to reach it.
        if (preloadComponent != null) {
            preloadComponent.start(gameParam, expressionListener);
        }
    }

    private void preload() {
        if (preloadComponent != null) {
            preloadComponent.prepareMusic(gameParam);
        }
    }

}
