/*
 * Acts as the preload view for an ExpressionRecordPresenter, turning the presenter's callbacks
 * into preload-component UI and ExpressionProcessListener events. startProcess stores the launch
 * parameters, reports each material id as started and hands the ids to the presenter for
 * auto-selection. The presenter then calls back with loading, progress, completion or error.
 * detachPresenter undoes the attach made in the constructor.
 */
package com.bi.minivideo.main.camera.record.game.entry;

import com.bi.baseapi.record.entrance.RecordGameParam;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.PreloadComponent;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.preload.ExpressionRecordPresenter;
import com.bi.minivideo.main.camera.record.game.preload.IPreloadMvpView;
import com.yy.mobile.util.log.MLog;

import io.reactivex.Observable;

/**
 * 主要负责预下载相关处理
 */
public class ExpressionRecord extends BaseRecord implements IPreloadMvpView {

    ExpressionRecordPresenter presenter;
    RecordGameParam gameParam;
    /**
     * May be null; after clearListener, callbacks only update the UI.
     */
    private ExpressionProcessListener listener;
    PreloadComponent preloadComponent;

    public ExpressionRecord(ExpressionRecordPresenter presenter, PreloadComponent preloadComponent) {
        this.presenter = presenter;
        this.preloadComponent = preloadComponent;
        this.presenter.attachView(this);
    }

    public void setListener(ExpressionProcessListener listener) {
        this.listener = listener;
    }

    @Override
    public void autoSelectItem(int position, int sucType) {
        MLog.info("ExpressionRecord", "autoSelectItem position:" + position + " type:" + sucType);
    }

    public void detachPresenter() {
        presenter.detachView();
    }

    @Override
    public void onComplete(GameItem gameItem) {
        // Both completion and a progress of exactly 100 hide the preload component.
        preloadComponent.hide();
        if (listener != null) {
            listener.onProcessSuc(gameItem.id);
        }
    }

    @Override
    public void onDataBack(GameData gameData) {
        MLog.info("ExpressionRecord", "onDataBack gameData:" + gameData);
    }

    @Override
    public void onDownloadLoading() {
        preloadComponent.show(1);
    }

    @Override
    public void onError(String errorMsg) {
        ToastUtil.show(errorMsg);
        preloadComponent.hide();
        if (listener != null) {
            listener.onError(errorMsg);
        }
    }

    @Override
    public void onNothingFind() {
        // Unlike onError, this does not notify the listener; it only shows a toast and hides the
        // preload.
        ToastUtil.showToast(R.string.game_not_found);
        preloadComponent.hide();
    }

    @Override
    public void showToast(String toast) {
        MLog.info("ExpressionRecord", "showToast msg:" + toast);
    }

    @Override
    public void updateItem(int gameId, int sucType) {
        if (presenter != null) {
            // Progress is looked up by gameParam.materialId, not the gameId passed in (the
            // presenter passes the updated item's category and position). startProcess must have
            // set gameParam before any update arrives. A material the model lacks (an id list
            // without materialId) has no item, and nothing is shown.
            GameItem gameItem = presenter.getItem(gameParam.materialId);
            if (gameItem == null) {
                return;
            }
            MLog.info("ExpressionRecord", "updateItem progress:" + gameItem.progeress);

            preloadComponent.updateProgress(gameItem.progeress);
            if (listener != null) {
                listener.onProcessing(gameItem.progeress);
            }
            // A progress of exactly 100 hides the component here, in addition to the hide in
            // onComplete.
            if (gameItem.progeress == 100) {
                preloadComponent.hide();
            }
        }
    }

    @Override
    public void updateList() {
        MLog.info("ExpressionRecord", "updateList");
    }

    /**
     * 通知开始处理素材，并交给 presenter 自动选中
     */
    public Observable startProcess(RecordGameParam gameParam) {
        // Kept for updateItem, which looks up progress by this parameter's materialId.
        this.gameParam = gameParam;
        int desId = gameParam.materialId;
        int[] ids = gameParam.mArrayMaterialIds;
        // With an id list, every id is announced and auto-selected together and materialId is not
        // used; otherwise the single materialId is used. Example: ids {3, 7} gives
        // onProcessStart(3), then onProcessStart(7), then setAutoSelectIds({3, 7}).
        if (ids != null && ids.length > 0) {
            for (Integer id : ids) {
                if (listener != null) {
                    listener.onProcessStart(id);
                }
            }
            presenter.setAutoSelectIds(ids);
            // In both branches, game data is cleared after the auto-select ids are set.
            presenter.clearGameData();
        } else {
            if (listener != null) {
                listener.onProcessStart(desId);
            }
            presenter.setAutoSelectId(desId);
            presenter.clearGameData();
        }


        // Always returns null; progress and results arrive only through the view callbacks.
        return null;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Events sent to the owner of a preload: a start for each material id, progress, the id of the
     * completed item, or an error message.
     */
    public interface ExpressionProcessListener {

        public void onProcessStart(int id);

        public void onProcessing(int progress);

        public void onProcessSuc(int gameId);

        public void onError(String msg);
    }
}
