/*
 * Drives the game and expression mode of the record screen. onInitView builds the entry button,
 * the download view, the EnterGameManager and four delegates. onComponentsReady then applies the
 * game's record time mode and may enter a game. Record lifecycle callbacks are forwarded to the
 * delegates, and ItemClickEvent and ClearEvent from the message bus reset the lua record delegate.
 * onDestroy releases everything and nulls the delegates, which is why the lifecycle callbacks
 * null-check them.
 */
package com.bi.minivideo.main.camera.record.component.game;

import android.view.View;
import android.view.ViewStub;

import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.component.RecordComponent;
import com.bi.minivideo.main.camera.record.component.material.NewMaterialMvEntryComponent;
import com.bi.minivideo.main.camera.record.component.topbar.TopBarComponent;
import com.bi.minivideo.main.camera.record.component.recordprocess.RecordProcessComponent;
import com.bi.minivideo.main.camera.record.delegate.ExpressionViewDelegate;
import com.bi.minivideo.main.camera.record.delegate.GameExpressionViewDelegate;
import com.bi.minivideo.main.camera.record.delegate.LuaCaptureDelegate;
import com.bi.minivideo.main.camera.record.delegate.LuaRecordDelegate;
import com.bi.minivideo.main.camera.record.game.PreloadComponent;
import com.bi.minivideo.main.camera.record.game.compoent.ExpressionEntryComponent;
import com.bi.minivideo.main.camera.record.game.compoent.MusicEntryComponent;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.entry.EnterGameManager;
import com.bi.minivideo.main.camera.record.game.entry.ExpressionRecord;
import com.bi.minivideo.main.camera.record.game.event.ClearEvent;
import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;
import com.bi.minivideo.main.camera.record.game.event.RecordHomeEvent;
import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.util.CommonUtils;
import com.yy.mobile.util.log.MLog;

import tv.athena.annotation.MessageBinding;
import tv.athena.klog.api.KLog;

public class RecordGameComponent extends RecordComponent<IRecordGameComponentApi> {
    /**
     * Assigned in initGameManager during onInitView; onDestroy releases it but keeps the
     * reference.
     */
    private EnterGameManager enterGameManager;
    private ExpressionEntryComponent expressionEntryComponent;
    private PreloadComponent preloadComponent;
    @Deprecated
    private LuaCallBackManager luaCallBackManager;
    private LuaCaptureDelegate luaCaptureDelegate;
    private LuaRecordDelegate luaRecordDelegate;
    private GameExpressionViewDelegate gameExpressionViewDelegate;
    private ExpressionViewDelegate expressionViewDelegate;

    @Override
    public String getComponentName() {
        return "RecordGameComponent";
    }

    @Override
    protected RecordGameComponentApiImpl createComponentApi() {
        return new RecordGameComponentApiImpl(this);
    }

    private void initLuaCallBackManager() {
        luaCallBackManager = new LuaCallBackManager();
    }

    /**
     * The binder in this package calls this method by its exact name, so a rename needs the same
     * change there.
     */
    @MessageBinding
    public void onIemClick(ItemClickEvent event) {
        resetLuaDelegate();
    }

    @MessageBinding
    public void onClear(ClearEvent event) {
        resetLuaDelegate();
    }

    /**
     * The delegate is null before initExpressionDelegates and after onDestroy, so this check
     * covers bus events outside that window.
     */
    private void resetLuaDelegate() {
        if (luaRecordDelegate != null) {
            luaRecordDelegate.reset();
        }
    }

    @Override
    public void onInitView(View rootView) {
        // Order matters: initLuaCallBackManager must run before initExpressionDelegates, which
        // hands the manager to three delegates.
        super.onInitView(rootView);
        initLuaCallBackManager();
        initComponents(rootView);
        initExpressionDelegates(rootView);
    }

    private void initExpressionDelegates(View rootView) {
        expressionViewDelegate = new ExpressionViewDelegate(recordPresenter, recordModel, activity);
        expressionViewDelegate.setComponentManager(componentManager);

        gameExpressionViewDelegate = new GameExpressionViewDelegate(recordModel, recordPresenter, luaCallBackManager);
        gameExpressionViewDelegate.setComponentManager(componentManager);

        luaCaptureDelegate = new LuaCaptureDelegate(recordModel, recordPresenter, luaCallBackManager);
        // The lambda reads luaRecordDelegate when a capture fires, not now, so assigning that
        // field on the next line is enough.
        luaCaptureDelegate.setListener(() -> luaRecordDelegate.onCaptured());

        luaRecordDelegate = new LuaRecordDelegate(recordModel, recordPresenter, luaCallBackManager, rootView, activity);
    }

    private void initComponents(View rootView) {
        initExpressionEntry(rootView);
        // Must run before initGameManager, which passes preloadComponent to the EnterGameManager
        // constructor.
        initDownloadingView(rootView);
        initGameManager();
    }

    private void initDownloadingView(View rootView) {
        // The cast assumes vs_downloading is a ViewStub in the root layout; any other view type
        // throws ClassCastException here.
        preloadComponent = new PreloadComponent((ViewStub) rootView.findViewById(R.id.vs_downloading));
    }

    private void initGameManager() {
        // The RecordProcessComponent is looked up once at this point and handed to the manager,
        // with no null check.
        enterGameManager = new EnterGameManager(
                activity,
                getRecordProcessComponent(),
                recordPresenter,
                preloadComponent,
                recordModel
        );
        enterGameManager.initGameList();
    }

    @Override
    public void onComponentsReady() {
        // The top bar time limit is set before startGameEntry possibly enters a game and stops
        // recording.
        checkRecordTimeMode();
        startGameEntry();
    }

    private void startGameEntry() {
        // The listener is attached before handleEnterGame runs, so any processing started there
        // already reports to it.
        enterGameManager.setExpressionListener(expressionProcessListener);
        // handleEnterGame is not called when recordPresenter is null or the capture state is 2, and
        // recording is prepared only when it returns true.
        if (recordPresenter != null
                && recordPresenter.getCaptureState() != 2
                && enterGameManager.handleEnterGame()
        ) {
            prepareExpressionRecord();
        }
    }

    /**
     * Only onProcessStart changes state: it makes the music entry unclickable and sets
     * recordModel.isExpressionProcessing. The other callbacks only log.
     */
    private ExpressionRecord.ExpressionProcessListener expressionProcessListener = new ExpressionRecord.ExpressionProcessListener() {
        @Override
        public void onProcessStart(int requestId) {
            MLog.info("RecordGameComponent", "onProcessStart:" + requestId);
            // Cast and dereferenced without a null check, so a MusicEntryComponent must be
            // registered by the time processing starts.
            MusicEntryComponent musicEntry = (MusicEntryComponent) componentManager.getComponent("MusicEntryComponent");
            musicEntry.setEntryClickable(false);
            recordModel.isExpressionProcessing = true;
        }

        @Override
        public void onProcessing(int requestId) {
            MLog.debug("RecordGameComponent", "onProcessing");
        }

        @Override
        public void onProcessSuc(int requestId) {
            MLog.info("RecordGameComponent", "onProcessSuc:" + requestId);
        }

        @Override
        public void onError(String error) {
            MLog.info("RecordGameComponent", "onError:" + error);
        }
    };

    /**
     * 检查视频录制时间长度限制
     */
    private void checkRecordTimeMode() {
        // Returns early if initGameManager never ran, for example when onInitView was skipped.
        EnterGameManager egm = enterGameManager;
        if (egm == null) {
            return;
        }
        RecordGameParam gameParam = egm.getGameParam();
        MLog.info("RecordGameComponent", "setRecordDuringMode:" + gameParam.recordTimeMode);
        // A negative mode leaves the top bar unchanged. Mode 0 or 1 is passed straight to
        // setCaptureMaxTime, and any other value, such as 2, is only logged.
        if (gameParam.recordTimeMode < 0) {
            return;
        }

        TopBarComponent topBarComponent = (TopBarComponent) componentManager.getComponent("TopBarComponent");
        // When the top bar is missing, an error is logged and the limit is skipped rather than
        // thrown.
        if (topBarComponent == null) {
            MLog.error("RecordGameComponent", "TopBarComponent is null!");
            return;
        }
        if (gameParam.recordTimeMode == 0) {
            topBarComponent.setCaptureMaxTime(0);
        } else if (1 == gameParam.recordTimeMode) {
            topBarComponent.setCaptureMaxTime(1);
        } else {
            MLog.info("RecordGameComponent", "unknow record time mode:" + gameParam.recordTimeMode);
        }
    }

    public ExpressionEntryComponent getExpressionEntryComponent() {
        return expressionEntryComponent;
    }

    /**
     * @return true:关闭游戏列表
     */
    public boolean tryExitGame() {
        // Returns true only when the list was showing and has just been hidden, so the caller can
        // treat the request as handled. Returns false when nothing was done.
        if (enterGameManager != null && enterGameManager.isGameListShowing()) {
            enterGameManager.hideGameList();
            return true;
        }
        return false;
    }

    /**
     * 进入游戏模式
     */
    public void enterGame() {
        // Does nothing while the game list is showing, so a repeated call does not stop recording
        // a second time.
        if (enterGameManager != null && !enterGameManager.isGameListShowing()) {
            enterGameManager.showConfigComponent();
            prepareExpressionRecord();
        }
    }

    @Override
    public void showRecordHomeFragment() {
        MLog.info("RecordGameComponent", "showRecordHomeFragment");

        RecordHomeEvent event = new RecordHomeEvent();
        // Posts the home event first, then resumes expression recording, then clears the effect
        // only when one is currently set.
        tv.athena.core.sly.Sly.Companion.postMessage(event);

        if (enterGameManager != null) {
            enterGameManager.resumeExpressionRecord();
        }

        // When an effect is active, the ClearEvent posted below is also a type this component's
        // binder subscribes to, so it can reach onClear and reset the lua record delegate.
        if (tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class).getCurrentExpression(
                GroupExpandJson.ExpressionType.EFFECT) == null) {
            return;
        }
        ClearEvent clearEvent = new ClearEvent(GroupExpandJson.ExpressionType.EFFECT);
        tv.athena.core.sly.Sly.Companion.postMessage(clearEvent);
    }

    private void initExpressionEntry(View rootView) {
        expressionEntryComponent = new ExpressionEntryComponent(rootView);//游戏入口
        expressionEntryComponent.setOnEntryClickListener(v -> {
            // When isFastClick(800L) reports a fast repeat, the whole click is ignored, including
            // the statistic report.
            if (CommonUtils.isFastClick(800L)) {
                return ;
            }
            KLog.info("RecordGameComponent", "game onclick");
            // enterGameManager is assigned later in initComponents, after this listener is set;
            // the lambda reads the field at click time.
            enterGameManager.showConfigComponent();
            prepareExpressionRecord();
            RecordStatistic.reportGameEntryClick();
            refreshNewMaterialMvEntry();
        });
    }

    private void refreshNewMaterialMvEntry() {
        RecordComponent component = componentManager.getComponent("NewMaterialMvEntryComponent");
        // Returns quietly when no component is registered under that name or when it is of another
        // type.
        if (component == null || !(component instanceof NewMaterialMvEntryComponent)) {
            return;
        }
        ((NewMaterialMvEntryComponent) component).hideGuideIfForced();
    }

    /**
     * Hands the current music path to the expression core, then stops a running recording.
     */
    private void prepareExpressionRecord() {
        tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class).setCurrentMusicPath(recordModel.mMusicPath);
        // The component is looked up on every call rather than cached, so the stop reaches
        // whichever one is registered now.
        RecordProcessComponent recordProcessComponent = getRecordProcessComponent();
        if (recordProcessComponent != null) {
            recordProcessComponent.stopRecord();
        }
    }

    private RecordProcessComponent getRecordProcessComponent() {
        // This is an unchecked cast on a name lookup. prepareExpressionRecord null-checks the
        // result, but initGameManager passes it on as is.
        return (RecordProcessComponent) componentManager.getComponent("RecordProcessComponent");
    }

    @Override
    public void onPreStartRecord() {
        // After the base class, the delegates are notified in the order expression view, game
        // expression, then lua record.
        super.onPreStartRecord();
        if (expressionViewDelegate != null) {
            expressionViewDelegate.onRecordStart();
        }
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onPreStartRecord();
        }
        if (luaRecordDelegate != null) {
            luaRecordDelegate.onPreStartRecord();
        }
    }


    @Override
    public void onRecordStart() {
        // Unlike onPreStartRecord, the game delegate is notified first here, and the expression
        // delegate only syncs its extended info.
        super.onRecordStart();
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onRecordStart();
        }
        if (expressionViewDelegate != null) {
            expressionViewDelegate.syncExpressionExtendInfo();
        }
    }

    @Override
    public void onPreStopRecord() {
        super.onPreStopRecord();
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onPreStopRecord();
        }
        if (expressionViewDelegate != null) {
            // The effect filter is cleared before the stop; onRecordFinish calls resetEffectFilter
            // on the same delegate.
            expressionViewDelegate.clearEffectFilter();
        }
    }

    @Override
    public void onDestroy() {
        // The manager, the entry and preload components are released but stay referenced. The four
        // delegates and the callback manager are also nulled, so later callbacks and bus events
        // skip them through their null checks.
        super.onDestroy();
        if (enterGameManager != null) {
            enterGameManager.release();
        }
        if (expressionEntryComponent != null) {
            expressionEntryComponent.release();
        }
        if (preloadComponent != null) {
            preloadComponent.release();
        }

        if (expressionViewDelegate != null) {
            expressionViewDelegate.release();
            expressionViewDelegate = null;
        }
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.release();
            gameExpressionViewDelegate = null;
        }
        if (luaCaptureDelegate != null) {
            luaCaptureDelegate.release();
            luaCaptureDelegate = null;
        }
        if (luaRecordDelegate != null) {
            luaRecordDelegate.release();
            luaRecordDelegate = null;
        }
        if (luaCallBackManager != null) {
            // Its listeners are removed last, after every delegate that holds this manager has
            // been released.
            luaCallBackManager.removeAllListeners();
            luaCallBackManager = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onPause();
        }
        if (expressionViewDelegate != null) {
            expressionViewDelegate.onPause();
        }
        if (luaRecordDelegate != null) {
            luaRecordDelegate.onPause();
        }
    }

    @Override
    public void onResume() {
        // Only the expression delegate is told to resume, and only its music; the game and lua
        // delegates get pause but no matching resume here.
        super.onResume();
        if (expressionViewDelegate != null) {
            expressionViewDelegate.resumeMusic();
        }
    }

    @Override
    public void onRecordFinish() {
        // Unlike the other lifecycle overrides in this class, this one does not call super.
        if (expressionViewDelegate != null) {
            expressionViewDelegate.resetEffectFilter();
        }
    }

    @Override
    public void onRestore() {
        super.onRestore();
        if (expressionViewDelegate != null) {
            expressionViewDelegate.onRestore();
        }
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onRestore();
        }

        if (enterGameManager != null) {
            // The game list is reloaded after both expression delegates have restored their state.
            enterGameManager.reloadGameList();
        }
    }

    @Override
    public void onDeleteSegment() {
        super.onDeleteSegment();
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onDeleteSegment();
        }
        if (expressionViewDelegate != null) {
            expressionViewDelegate.onStart();
        }

        if (enterGameManager != null) {
            // The game list is refreshed after the delegates have handled the deleted segment.
            enterGameManager.refreshGameList();
        }
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onRecordStop();
        }
        if (expressionViewDelegate != null) {
            expressionViewDelegate.onStop();
        }
        if (luaRecordDelegate != null) {
            luaRecordDelegate.onRecordStop();
        }

        if (enterGameManager != null) {
            // The list refresh comes after the three delegates have handled the stop.
            enterGameManager.refreshGameListOnShow();
        }
    }

    @Override
    public void onResetCaptureUI() {
        // The entry is shown and re-enabled through the component API, which looks up the entry
        // lazily and logs instead of failing when the entry is absent.
        getComponentApi().setExpressionVisible(View.VISIBLE);
        getComponentApi().enableExpressionBtn();
    }

    public void onExpressionSelected(int position) {
        // The speed change goes to lua with recordModel.currentGameID and the selected position,
        // but only while both delegates exist. The game and expression delegates are then updated
        // independently.
        if (luaCaptureDelegate != null && gameExpressionViewDelegate != null) {
            luaCaptureDelegate.sendSpeedChange(recordModel.currentGameID, position);
        }
        if (gameExpressionViewDelegate != null) {
            gameExpressionViewDelegate.onSpeedChanged();
        }
        if (expressionViewDelegate != null) {
            expressionViewDelegate.updateAudioSpeed();
        }
    }

    public void updateGameParams(String gameName, String version) {
        // Does nothing before onInitView has created the game manager.
        if (enterGameManager != null) {
            enterGameManager.applyExpressionMaterial(gameName, version);
        }
    }

    public void releaseGame() {
        // Releasing here consists of asking the manager to load the expression types again; no
        // field is cleared.
        if (enterGameManager != null) {
            enterGameManager.loadExpressionTypes();
        }
    }
}
