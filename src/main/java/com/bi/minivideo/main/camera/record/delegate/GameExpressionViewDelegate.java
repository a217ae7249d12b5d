package com.bi.minivideo.main.camera.record.delegate;

import android.text.TextUtils;

import com.bi.minivideo.json.EventJsonUtil;
import com.bi.minivideo.main.camera.record.component.RecordComponentManager;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.ClearEvent;
import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;
import com.bi.minivideo.main.camera.record.lua.LuaCallBackManager;
import com.bi.minivideo.main.camera.record.lua.game.LuaGameEvent;
import com.bi.minivideo.main.camera.record.model.RecordModel;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.bi.minivideo.main.camera.statistic.RecordStatistic;
import com.yy.bi.videoeditor.orangefilter.OFEventCallback;
import com.yy.mobile.util.log.MLog;

import org.json.JSONObject;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;

/**
 * Puts the chosen face effect or game (EFFECT expressions) on the camera picture and keeps what
 * the segments recorded with it: the expression id per segment (mGameDataList), the game results
 * the effect reports (gameDetailMap, and its raw data in ofDetailMap) and the last statistic it
 * asks for. currentGameID is the effect's id in the filter session while a game is on, else 0.
 */
public class GameExpressionViewDelegate {

    private static final String TAG = "GameExpressionViewDelegate";
    /** ExpressionInfo.operationType of games. */
    private static final String OPERATION_GAME = "5";

    private final RecordModel recordModel;
    private final RecordPresenter presenter;
    private LuaCallBackManager callBackManager;
    private final LuaCallBackManager.EffectCallBack effectCallBack;
    private RecordComponentManager componentManager;
    private GameItem currentItem;
    private boolean recording;

    private final LuaCallBackManager.LuaEventListener gameDataListener = (effectId, type, data) -> {
        if (type == OFEventCallback.OFEventCallBack_OF_GAME_DATA && effectId == getEffectId()) {
            onGameData(data);
        }
    };

    public GameExpressionViewDelegate(RecordModel recordModel, RecordPresenter presenter, LuaCallBackManager callBackManager) {
        this.recordModel = recordModel;
        this.presenter = presenter;
        this.callBackManager = callBackManager;
        this.effectCallBack = callBackManager.createEffectCallBack(-1);
        callBackManager.addListener(gameDataListener);
        Sly.Companion.subscribe(this);
    }

    public void setComponentManager(RecordComponentManager componentManager) {
        this.componentManager = componentManager;
    }

    private int getEffectId() {
        return effectCallBack.getEffectID();
    }

    private boolean isGame(GameItem item) {
        return item != null && item.mGame != null && OPERATION_GAME.equals(item.mGame.operationType);
    }

    @MessageBinding
    public void onItemClick(ItemClickEvent event) {
        GameItem item = event.gameItem;
        if (item == null || item.type != GroupExpandJson.ExpressionType.EFFECT) {
            return;
        }
        currentItem = item;
        presenter.setStickerEffectFilePath(item.unzipPath, GroupExpandJson.ExpressionType.EFFECT, effectCallBack);
        recordModel.currentGameID = isGame(item) ? getEffectId() : 0;
        MLog.info(TAG, "effect applied " + item.id + " effectId=" + getEffectId());
    }

    @MessageBinding
    public void onClear(ClearEvent event) {
        if (event.getType() != GroupExpandJson.ExpressionType.EFFECT) {
            return;
        }
        currentItem = null;
        recordModel.currentGameID = 0;
        presenter.setStickerEffectFilePath("", GroupExpandJson.ExpressionType.EFFECT, effectCallBack);
    }

    /**
     * The game reports its result (JSON: gameId, score) or a statistic to send
     * (statisticEvent, statisticLabel, params) for the segment being recorded.
     */
    private void onGameData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("statisticEvent")) {
                RecordStatistic.lastGameStatistic = EventJsonUtil.fromJson(data, LuaGameEvent.GameStatistic.class);
                return;
            }
            LuaGameEvent.GameDetails details = EventJsonUtil.fromJson(data, LuaGameEvent.GameDetails.class);
            if (details != null && TextUtils.isEmpty(details.gameId) && currentItem != null) {
                details.gameId = String.valueOf(currentItem.id);
            }
            int segment = recordModel.mBreakPoints;
            synchronized (recordModel.gameDetailMap) {
                recordModel.gameDetailMap.put(segment, details);
            }
            recordModel.ofDetailMap.put(segment, data);
        } catch (Exception e) {
            MLog.error(TAG, "bad game data " + data, e);
        }
    }

    public void onPreStartRecord() {
        if (currentItem != null) {
            recordModel.mExpressionId = String.valueOf(currentItem.id);
            recordModel.mExpressionType = currentItem.categoryID;
            recordModel.mResourceType = currentItem.itemType;
        }
    }

    /**
     * A segment starts: it is noted with the expression on (or none).
     */
    public void onRecordStart() {
        recording = true;
        recordModel.mGameDataList.push(currentItem == null ? "" : String.valueOf(currentItem.id));
    }

    public void onPreStopRecord() {
        recording = false;
    }

    public void onRecordStop() {
        recording = false;
    }

    /**
     * The last segment is gone, and with it what was kept for it.
     */
    public void onDeleteSegment() {
        if (!recordModel.mGameDataList.isEmpty()) {
            recordModel.mGameDataList.pop();
        }
        int segment = recordModel.mBreakPoints;
        synchronized (recordModel.gameDetailMap) {
            recordModel.gameDetailMap.remove(segment);
        }
        recordModel.ofDetailMap.remove(segment);
    }

    /**
     * A draft was opened: the game id is not valid for the new filter session.
     */
    public void onRestore() {
        recordModel.currentGameID = currentItem != null && isGame(currentItem) ? getEffectId() : 0;
    }

    public void onPause() {
        recording = false;
    }

    public void onSpeedChanged() {
        MLog.info(TAG, "speed changed, recording=" + recording + " game=" + recordModel.currentGameID);
    }

    public void release() {
        Sly.Companion.unSubscribe(this);
        if (callBackManager != null) {
            callBackManager.removeListener(gameDataListener);
            callBackManager = null;
        }
        effectCallBack.setListener(null);
        currentItem = null;
        componentManager = null;
    }
}
