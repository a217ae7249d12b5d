/*
 * Drives selection and download of EFFECT and MUSIC_MAGIC items on the record screen. Data loaded
 * by GameModel comes back through onDataBack, which updates the view and then applies any pending
 * auto-selection from a single id or a draft id list. selectItem clears the other items of the
 * same type, marks the chosen one and branches on its download state. It either posts a
 * ClearEvent, starts a download with this presenter as the listener, finishes at once, or shows a
 * toast. Download progress arrives in onDataProcess and usually ends in onItemComplete, which
 * shows the item's tip and posts ItemClickEvent. The shared state is the isSelected flag on each
 * GameItem plus the auto-select and tip fields. Bus events bound by @MessageBinding keep those
 * flags in line with recording and draft restores.
 */
package com.bi.minivideo.main.camera.record.game.preload;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bi.baseapi.service.image.IImageService;
import com.bi.basesdk.image.util.OssImageCompressureUtil;
import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.bi.baseui.utils.TipHelper;
import com.bi.baseui.utils.ToastUtil;
import com.bi.minivideo.data.core.ISmallVideoCore;
import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.record.game.GameModel;
import com.bi.minivideo.main.camera.record.game.data.GameCategory;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.event.AutoSelectEmptyEvent;
import com.bi.minivideo.main.camera.record.game.event.AutoSelectItemEvent;
import com.bi.minivideo.main.camera.record.game.event.ClearEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadErrorEvent;
import com.bi.minivideo.main.camera.record.game.event.DownloadFinishEvent;
import com.bi.minivideo.main.camera.record.game.event.DraftResumeEvent;
import com.bi.minivideo.main.camera.record.game.event.DraftResumeListEvent;
import com.bi.minivideo.main.camera.record.game.event.ItemClickEvent;
import com.bi.minivideo.main.camera.record.game.event.ItemReadyEvent;
import com.bi.minivideo.main.camera.record.game.event.PreLoadComponeHideEvent;
import com.bi.minivideo.main.camera.record.game.event.PreLoadComponeShowEvent;
import com.bi.minivideo.main.camera.record.presenter.RecordPresenter;
import com.bi.minivideo.main.camera.record.event.RecordStartEvent;
import com.bi.minivideo.main.camera.record.setting.RecordNewSettingMenu;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.bi.utils.HiicatReporter;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.athena.annotation.MessageBinding;
import tv.athena.klog.api.KLog;

public class ExpressionRecordPresenter extends BasePresenter<IPreloadMvpView>
    implements GameModel.OnGameDataBackListener, FetchMaterialZipHelper.OnDataProcessListener {

    private static final String TAG = "ExpressionRecordPresenter";

    private RecordPresenter recordPresenter;
    /**
     * Set once the icon has been loaded or a draft list has arrived; nothing resets it, so
     * loadExpressionIcon does its work at most once per presenter.
     */
    private boolean autoSelectDone = false;
    /**
     * -1 means no single-id auto-selection is pending; applyAutoSelect puts it back to -1 after
     * each use.
     */
    private int autoSelectId = -1;

    /**
     * 草稿位置
     */
    private int autoSelectIndex = -1;

    /**
     * 草稿特效列表.
     */
    private int[] autoSelectIds = null;

    private GameModel gameModel;
    private ImageView expressionIcon;
    /**
     * While true, item tips are stored in pendingTip instead of shown; onPreLoadComponeHide
     * flushes them.
     */
    private boolean preLoadShowing = false;
    private String pendingTip = "";
    /**
     * Created lazily by showTip; hideTipView is a no-op until then.
     */
    private TipHelper tipHelper;

    /**
     * Subscribes to the bus and becomes the model's data listener right away, so callbacks can
     * arrive before a view is attached; that is why mvpView is null-checked everywhere.
     */
    public ExpressionRecordPresenter(RecordPresenter recordPresenter, View customizePreView) {
        this.recordPresenter = recordPresenter;
        gameModel = new GameModel();
        gameModel.setDataListener(this);
        registerBus();
        expressionIcon = customizePreView.findViewById(R.id.expression_btn_icon);
        preLoadShowing = false;
    }

    public void setAutoSelectIds(int[] autoSelectId) {
        this.autoSelectIds = autoSelectId;
    }

    public void setAutoSelectId(int autoSelectId) {
        this.autoSelectId = autoSelectId;
    }

    /**
     * The id is searched in EFFECT first and then MUSIC_MAGIC; a miss still goes through
     * applyAutoSelect, which reports nothing found.
     */
    public void autoSelectById() {
        MLog.info(TAG, "autoSelId:" + autoSelectId);
        if (autoSelectId == -1) {
            return;
        }

        applyAutoSelect(findAutoSelectItem());
    }

    /**
     * 设置 自动选择.
     */
    public void applyAutoSelectIds() {
        if (autoSelectIds == null || autoSelectIds.length == 0) {
            return;
        }

        ArrayList<GameItem> autoItems = getAutoSelectItems();
        // Cleared before applying, so later data callbacks (from 2 or 3) return early instead of
        // selecting the same draft items again.
        autoSelectIds = null;

        if (FP.empty(autoItems)) {
            if (mvpView != null) {
                mvpView.onNothingFind();
            }
            MLog.error(TAG, "getAutoSelectArrayItems null");
            tv.athena.core.sly.Sly.Companion.postMessage(new AutoSelectEmptyEvent());
            return;
        }

        // selectItem clears only items of the same type, so one EFFECT and one MUSIC_MAGIC item
        // can both end up selected. If two ids match items of the same type, the later one wins.
        for (GameItem item : autoItems) {
            int position = findItemIndex(item.type, item.categoryID, item.id);
            if (mvpView != null) {
                mvpView.autoSelectItem(position, item.categoryID);
            }
            tv.athena.core.sly.Sly.Companion.postMessage(new AutoSelectItemEvent(item.categoryID, position, item));
            selectItem(position, item);
        }
    }

    private void applyAutoSelect(GameItem item) {
        // Reset first, so even a null item consumes the pending id and loadExpressionIcon is no
        // longer blocked by it.
        autoSelectId = -1;

        if (item == null) {
            if (mvpView != null) {
                mvpView.onNothingFind();
            }
            MLog.error(TAG, "getAutoSelectItem null");
            tv.athena.core.sly.Sly.Companion.postMessage(new AutoSelectEmptyEvent());
            return;
        }

        autoSelectIndex = findItemIndex(item.type, item.categoryID, item.id);
        if (mvpView != null) {
            mvpView.autoSelectItem(autoSelectIndex, item.categoryID);
        }
        tv.athena.core.sly.Sly.Companion.postMessage(new AutoSelectItemEvent(item.categoryID, autoSelectIndex, item));
        selectItem(autoSelectIndex, item);
    }

    /**
     * Linear search by id within the category. It returns 0 both when the category has no list and
     * when the id is absent, so callers cannot tell a miss from the first item. Example: ids [5,
     * 9, 12] and itemId 9 give 1; itemId 7 gives 0.
     */
    public int findItemIndex(GroupExpandJson.ExpressionType type, int categoryID, int itemId) {
        List<GameItem> items = gameModel.getItemsByCategory(type, categoryID);
        if (items == null) {
            return 0;
        }
        for (int i = 0; i < items.size(); i++) {
            GameItem item = items.get(i);
            if (item.id == itemId) {
                return i;
            }
        }
        return 0;
    }

    public void clearGameData() {
        // The presenter registered itself as this model's data listener in the constructor.
        gameModel.loadData();
    }

    /**
     * The view update and DownloadFinishEvent go out even while recording; only after that does
     * recording deselect the item and stop. The tip is handled before the voice check, so a
     * disabled voice item still shows or hides its tip.
     */
    private void onItemComplete(GameItem item) {
        if (mvpView != null) {
            mvpView.onComplete(item);
        }

        tv.athena.core.sly.Sly.Companion.postMessage(new DownloadFinishEvent(item, isRecording()));
        MLog.info(TAG, "After selectItem: HashCode: " + item.hashCode() + " Item: " + item);
        if (isRecording()) {
            item.isSelected = false;
            MLog.warn(TAG, "sendItemSelectEvent is recording! ");
            return;
        }

        // The tip is deferred rather than shown while the preload component is visible; only the
        // last deferred tip is kept.
        if (!TextUtils.isEmpty(item.mGame.tip)) {
            if (!preLoadShowing) {
                showTip(item.mGame.tip);
            } else {
                pendingTip = item.mGame.tip;
            }
        } else {
            hideTipView();
        }

        boolean isVoiceEffect = isVoiceType(item.categoryID);
        if (isVoiceEffect && isExpressionDisabled(item)) {
            item.isSelected = false;
            MLog.warn(TAG, "sendItemSelectEvent voice expression unable! ");
            return;
        }
        // isSelected is false here when another item of the same type was picked while this one
        // downloaded, because clearSelection unset it; no ItemClickEvent is sent then.
        if (!item.isSelected) {
            MLog.warn(TAG, "sendItemSelectEvent selectItem change");
            return;
        }
        RecordNewSettingMenu.menuSelectFlag = false;
        ItemClickEvent event = new ItemClickEvent(item);
        MLog.info(TAG, "sendItemSelectEvent");
        tv.athena.core.sly.Sly.Companion.postMessage(event);

        HiicatReporter.INSTANCE.setMaterial(HiicatReporter.Hiicat_Material_Type.EXPRESSION,
            item.mGame.id + "", item.mGame.name, item.mGame.url);
    }

    private void hideTipView() {
        if (tipHelper == null)
            return;
        tipHelper.hide();
    }

    /**
     * 选中默认项（id 为 -100 的项）.
     */
    public void selectDefaultItem(GroupExpandJson.ExpressionType page) {

        // Takes the first item with id -100 only. It sets isSelected directly and calls
        // onItemComplete without going through selectItem, so other selected items are not cleared
        // and no download is started.
        for (int i = 0; i < gameModel.getItems(page).size(); ++i) {
            GameItem item = gameModel.getItems(page).get(i);
            if (item.id == -100) {
                int position = findItemIndex(item.type, item.categoryID, item.id);
                if (mvpView != null) {
                    mvpView.autoSelectItem(position, item.categoryID);
                }
                tv.athena.core.sly.Sly.Companion.postMessage(new AutoSelectItemEvent(item.categoryID, position, item));
                item.isSelected = true;
                if (mvpView != null) {
                    mvpView.updateItem(item.categoryID, item.position);
                }
                onItemComplete(item);
                break;
            }
        }
    }

    /**
     * 去掉选中状态.
     */
    public void clearSelection(GroupExpandJson.ExpressionType mType) {
        // An empty or missing list returns at once; only items that were selected get a view
        // update.
        if (FP.empty(gameModel.getItems(mType))) {
            return;
        }

        for (GameItem item : gameModel.getItems(mType)) {
            if (item.isSelected) {
                item.isSelected = false;
                if (mvpView != null) {
                    mvpView.updateItem(item.categoryID, item.position);
                }
            }
        }
    }

    /**
     * True only for category ids 1 and 2; onItemComplete applies isExpressionDisabled to these
     * alone.
     */
    private boolean isVoiceType(int categoryId) {
        return categoryId == 1 || categoryId == 2;
    }

    public void selectItem(int position, GameItem item) {
        // Selecting an already selected item does nothing, so a second tap does not toggle it off.
        if (item.isSelected) {
            MLog.info(TAG, "selectItem:" + item.isSelected);
            return;
        }

        MLog.info(TAG, "Before selectItem:" + position + " Item: " + item.hashCode());
        // Clear the type first, then mark this item, so at most one item of the type is flagged
        // when the branch below runs.
        clearSelection(item.type);
        item.isSelected = true;
        if (mvpView != null) {
            mvpView.updateItem(item.categoryID, item.position);
        }

        // itemType 0: 空选项
        if (item.itemType == 0) {
            MLog.info(TAG, "Before selectItem:" + position + " itemType=ITEM_TYPE_NONE");
            sendNoneSelect(item.type);
        } else if (item.downloadState == 0) {
            // 未下载
            gameModel.downloadItem(item, this);
        } else if (item.downloadState == 2) {
            // 已下载
            onItemComplete(item);
        } else if (item.downloadState == 1) {
            // 下载中
            if (mvpView != null) {
                mvpView.showToast(BasicConfig.getInstance().getAppContext().getString(R.string.downloading));
            }
        } else if (item.downloadState == 3) {
            // 下载失败，重新下载
            gameModel.downloadItem(item, this);
        }
    }

    public List<GameCategory> getCategories(GroupExpandJson.ExpressionType type) {
        return gameModel.getGroups(type);
    }

    @Override
    public void onDataBack(GameData data, int from) {
        handleDataBack(data, from);
    }

    /**
     * from 1 only updates the view. from 2 or 3 also loads the icon and applies pending
     * auto-selection, but only while a view is attached; otherwise the pending ids wait for a
     * later callback. Other from values are ignored.
     */
    private void handleDataBack(GameData data, int from) {
        KLog.info(TAG, "onDataBackToUpdate from=" + from);
        if (from == 1) {
            if (mvpView != null) {
                mvpView.onDataBack(data);
            }
        } else if (from == 2 || from == 3) {
            if (mvpView != null) {
                mvpView.onDataBack(data);
                loadExpressionIcon();
                autoSelectById();
                applyAutoSelectIds();
            }
        }
    }

    private void loadExpressionIcon() {
        // 如果当前是第一次进入游戏表情面板
        if (CommonPref.instance().getBoolean("FIRST_TIME_INTO_GAME_EXPRESSION_PANEL", true)) {
            CommonPref.instance().putBoolean("FIRST_TIME_INTO_GAME_EXPRESSION_PANEL", false);
            return;
        }

        // Skipped while a single-id or draft-list auto-selection is pending or has already run.
        if (autoSelectDone || autoSelectId != -1) {
            return;
        }

        if (autoSelectIds != null && autoSelectIds.length != 0) {
            return;
        }

        autoSelectDone = true;
        // Uses the first EFFECT item's thumbnail, compressed via OssImageCompressureUtil, with
        // record_expression_icon as the placeholder; an empty thumb leaves the icon unchanged.
        String thumb = getFirstEffectThumb();
        if (!TextUtils.isEmpty(thumb)) {
            IImageService service = tv.athena.core.axis.Axis.INSTANCE.getService(IImageService.class);
            if (service != null && expressionIcon != null) {
                service.universalLoadUrl(OssImageCompressureUtil.INSTANCE.compressUrl(thumb, 0),
                    expressionIcon, R.drawable.record_expression_icon, false, false, -1);
            }
        }
    }

    @Override
    public void onError(int from) {
        MLog.info(TAG, "onError from:" + from);
        if (mvpView != null) {
            // Hands the view an empty GameData instead of leaving it without data on failure.
            mvpView.onDataBack(new GameData());
        }
    }

    private void onDownloadStart(GameItem item) {
        if (item == null) {
            return;
        }

        MLog.info(TAG, "onDownloadStart");
        // State 1 makes a later selectItem on this item show the downloading toast instead of
        // starting another download.
        item.downloadState = 1;
        item.progeress = 0;
        if (mvpView != null) {
            mvpView.onDownloadLoading();
            mvpView.updateItem(item.categoryID, item.position);
        }
    }

    private void onDownloaded(FetchMaterialZipHelper.ProcessEvent processState) {
        GameItem item = processState.item;
        if (item == null) {
            return;
        }

        // Marks the item selected, unless another item of its type was picked meanwhile, without
        // calling onItemComplete. That call only comes from state 0x7 via onDownloadDone.
        boolean selectionChanged = hasOtherSelection(item);
        if (!selectionChanged) {
            clearEffectSelection();
        }
        MLog.info(TAG, "onDownloaded");
        item.downloadState = 2;
        if (!selectionChanged) {
            item.isSelected = true;
        }
        item.progeress = 100;
        if (mvpView != null) {
            mvpView.updateItem(item.categoryID, item.position);
        }
    }

    /**
     * Compares by reference, so a different instance with the same id counts as another selection.
     * An empty type list gives false.
     */
    private boolean hasOtherSelection(GameItem item) {
        List<GameItem> items = gameModel.getItems(item.type);
        if (FP.empty(items)) {
            return false;
        }
        for (GameItem other : items) {
            if (other != item && other.isSelected) {
                return true;
            }
        }
        return false;
    }

    private void onDownloadDone(GameItem item) {
        if (item == null) {
            return;
        }

        // State 2 and full progress are set before onItemComplete, which still drops the item if
        // its isSelected flag was cleared meanwhile.
        item.progeress = 100;
        item.downloadState = 2;
        if (mvpView != null) {
            mvpView.updateItem(item.categoryID, item.position);
        }
        onItemComplete(item);
    }

    /**
     * 清除特效的选中状态
     */
    public void clearEffectSelection() {
        clearSelection(GroupExpandJson.ExpressionType.EFFECT);
    }

    public Map<Integer, List<GameItem>> getItemMap(GroupExpandJson.ExpressionType type) {
        return gameModel.getItemMap(type);
    }

    public void detachPresenter() {
        // After this, isRecording returns false and showTip returns early, because both read
        // recordPresenter.
        tv.athena.core.sly.Sly.Companion.unSubscribe(this);
        if (recordPresenter != null) {
            recordPresenter = null;
        }
    }

    public GameItem getItem(int gamePosition) {
        // The argument is passed to findItemById, so it is used as an item id, not a list
        // position.
        return gameModel.findItemById(gamePosition);
    }

    /**
     * 素材下载流程回调，按状态分发处理.
     *
     * @param materialDownloadState
     */
    @Override
    public void onDataProcess(FetchMaterialZipHelper.ProcessEvent materialDownloadState) {
        MLog.debug(TAG, "processState:" + materialDownloadState);
        // Types 0x4, 0x7 and 0x8 first swap in the model's current item instance; 0x2 and 0x3 act
        // on the item as delivered; 0x5 and unknown types only log.
        switch (materialDownloadState.type) {
            case 0x2:
                onDownloadStart(materialDownloadState.item);
                break;
            case 0x3:
                notifyDownloadProgress(materialDownloadState);
                break;
            case 0x4:
                refreshDownloadItem(materialDownloadState);
                onDownloaded(materialDownloadState);
                break;
            case 0x5:
                MLog.info(TAG, "STATE_DOWNLOAD_SUC");
                break;
            case 0x7:
                refreshDownloadItem(materialDownloadState);
                onDownloadDone(materialDownloadState.item);
                break;
            case 0x8:
                refreshDownloadItem(materialDownloadState);
                onDownloadError(materialDownloadState);
                break;
            default:
                MLog.info(TAG, "unknow state:" + materialDownloadState.type);
                break;
        }
    }

    /**
     * 根据 id 和分类重新查找最新的 item.
     *
     * @param processState
     */
    private void refreshDownloadItem(FetchMaterialZipHelper.ProcessEvent processState) {
        // Rewrites processState.item in place with the instance gameModel now holds for the same
        // id and category, so later handlers change that instance. If no match is found, the old
        // item is kept.
        final GameItem oldItem = processState.item;
        if (oldItem != null) {
            GameItem newItem = gameModel.findItemByIdAndCategory(oldItem.id, oldItem.categoryID);
            if (newItem != null) {
                processState.item = newItem;
            }
        }
    }

    /**
     * Does not change progress itself; it refreshes the row and posts ItemReadyEvent carrying the
     * current recording flag.
     */
    private void notifyDownloadProgress(FetchMaterialZipHelper.ProcessEvent processState) {
        GameItem item = processState.item;
        if (item == null) {
            return;
        }

        if (mvpView != null) {
            mvpView.updateItem(item.categoryID, item.position);
        }
        tv.athena.core.sly.Sly.Companion.postMessage(new ItemReadyEvent(item.position, item, isRecording()));
    }

    private void onDownloadError(FetchMaterialZipHelper.ProcessEvent processState) {
        GameItem item = processState.item;
        if (item == null)
            return;

        MLog.info(TAG, "onDownloadError code:" + processState.code);
        // 0x64 shows an error but leaves downloadState as it was. 0x65 and 0x66 set state 3, so
        // the next selectItem on the item starts the download again. Unknown codes only log.
        switch (processState.code) {
            case 0x64:
                showError(BasicConfig.getInstance().getAppContext().getString(R.string.str_network_not_capable));
                break;
            case 0x65:
                item.downloadState = 3;
                if (mvpView != null) {
                    mvpView.updateItem(item.categoryID, item.position);
                }
                showError(BasicConfig.getInstance().getAppContext().getString(R.string.download_failed));
                break;
            case 0x66:
                item.downloadState = 3;
                if (mvpView != null) {
                    mvpView.updateItem(item.categoryID, item.position);
                }
                showError(BasicConfig.getInstance().getAppContext().getString(R.string.unzip_failed));
                break;
            default:
                MLog.info(TAG, "unknow errorCode:" + processState.code);
                break;
        }
    }

    /**
     * Posts DownloadErrorEvent, shows the text through the view or falls back to a toast with no
     * view, then clears the EFFECT selection whatever type the failed item has.
     */
    private void showError(String error) {
        tv.athena.core.sly.Sly.Companion.postMessage(new DownloadErrorEvent());
        if (mvpView != null) {
            mvpView.onError(error);
        } else {
            ToastUtil.show(error);
        }
        clearEffectSelection();
    }

    @MessageBinding
    public void onRecordStartEvent(RecordStartEvent event) {
        if (event == null) {
            return;
        }
        IExpressionCore core = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class);
        ExpressionInfo effectInfo = core == null ? null :
            core.getCurrentExpression(GroupExpandJson.ExpressionType.EFFECT);
        if (effectInfo != null) {
            String id = effectInfo.mImgId;
            MLog.info(TAG, "getCurrentExpression id:" + id);
            try {
                GameItem item = gameModel.findItemById(Integer.parseInt(id));
                if (item != null) {
                    MLog.info(TAG, "getCurrentExpression item:" + (item.getGameBean() == null ? "nullgame" : item.getGameBean().name));
                    if (!item.isSelected) {
                        clearSelection(GroupExpandJson.ExpressionType.EFFECT);
                        item.isSelected = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ExpressionInfo magicInfo = core == null ? null : core.getCurrentExpression(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        if (magicInfo != null) {
            String id = magicInfo.mImgId;
            MLog.info(TAG, "getCurrentExpression id:" + id);
            try {
                GameItem item = gameModel.findItemById(Integer.parseInt(id));
                if (item != null) {
                    MLog.info(TAG, "getCurrentExpression item:" + (item.getGameBean() == null ? "nullgame" : item.getGameBean().name));
                    if (!item.isSelected) {
                        clearSelection(GroupExpandJson.ExpressionType.MUSIC_MAGIC);
                        item.isSelected = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isRecording() {
        if (recordPresenter == null) {
            return false;
        }
        // True only when the capture state equals 2; false once detached.
        return recordPresenter.getCaptureState() == 2;
    }

    /**
     * EFFECT is searched before MUSIC_MAGIC, so an id present in both resolves to the EFFECT item;
     * no match gives null.
     */
    private GameItem findAutoSelectItem() {
        for (int i = 0; i < gameModel.getItems(GroupExpandJson.ExpressionType.EFFECT).size(); i++) {
            GameItem item = gameModel.getItems(GroupExpandJson.ExpressionType.EFFECT).get(i);
            if (item.id == autoSelectId) {
                return item;
            }
        }

        for (int i = 0; i < gameModel.getItems(GroupExpandJson.ExpressionType.MUSIC_MAGIC).size(); i++) {
            GameItem item = gameModel.getItems(GroupExpandJson.ExpressionType.MUSIC_MAGIC).get(i);
            if (item.id == autoSelectId) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return 根据autoSelectIds返回相应id对应的item列表
     */
    private ArrayList<GameItem> getAutoSelectItems() {
        // Negative ids are skipped, and each id is searched in both types, adding up to two items;
        // the capacity of 2 is only a starting size. Example: ids {-1, 12} skip -1; 12 found in
        // EFFECT adds one item, and 12 also in MUSIC_MAGIC adds a second.
        ArrayList<GameItem> target = new ArrayList<>(2);
        for (int autoItemId : autoSelectIds) {
            if (autoItemId < 0) {
                continue;
            }
            for (int i = 0; i < gameModel.getItems(GroupExpandJson.ExpressionType.EFFECT).size(); i++) {
                GameItem item = gameModel.getItems(GroupExpandJson.ExpressionType.EFFECT).get(i);
                if (item.id == autoItemId) {
                    target.add(item);
                    KLog.info(TAG, "target effect==" + item.id + " " + i);
                    break;
                }
            }

            for (int i = 0; i < gameModel.getItems(GroupExpandJson.ExpressionType.MUSIC_MAGIC).size(); i++) {
                GameItem item = gameModel.getItems(GroupExpandJson.ExpressionType.MUSIC_MAGIC).get(i);
                if (item.id == autoItemId) {
                    target.add(item);
                    KLog.info(TAG, "target music effect==" + item.id + " " + i);
                    break;
                }
            }
        }
        return target;
    }

    @Deprecated
    @MessageBinding
    public void onDraftResume(DraftResumeEvent event) {
        // Uses the event's own item object rather than a model lookup; applyAutoSelect resets
        // autoSelectId to -1 right after it is set here.
        if (event != null) {
            GameItem item = event.gameItem;
            if (item != null) {
                autoSelectId = item.id;
                applyAutoSelect(item);
            }
        }
    }

    @MessageBinding
    public void onDraftResumeNew(DraftResumeListEvent event) {
        if (event != null) {
            ArrayList<String> gameEffectIds = event.itemIds;
            if (gameEffectIds != null && gameEffectIds.size() > 0) {
                // Marks auto-select done so loadExpressionIcon will not replace the icon. The ids
                // are applied now only if the model already has data; otherwise handleDataBack
                // applies them when data arrives.
                autoSelectDone = true;
                KLog.info(TAG, "onDraftResumeNew autoSelId: %s -> %s " + autoSelectId + " " + gameEffectIds.size());
                int[] ids = new int[gameEffectIds.size()];
                for (int i = 0; i < gameEffectIds.size(); i++) {
                    ids[i] = Integer.parseInt(gameEffectIds.get(i));
                }
                setAutoSelectIds(ids);
                if (gameModel != null && gameModel.hasData()) {
                    applyAutoSelectIds();
                }
            }
        }
    }

    @MessageBinding
    public void onCancelEffect(ClearEvent event) {
        if (event != null) {
            // Only EFFECT clears matter here: the tip is hidden, any deferred tip is dropped and
            // the preload flag is reset.
            if (event.getType() == GroupExpandJson.ExpressionType.EFFECT) {
                hideTipView();
                pendingTip = null;
                preLoadShowing = false;
            }
        }
    }

    /**
     * 发送空选择
     */
    public void sendNoneSelect(GroupExpandJson.ExpressionType type) {
        // This presenter is subscribed to ClearEvent too, so an EFFECT clear posted here also
        // reaches its own onCancelEffect through the bus.
        ClearEvent event = new ClearEvent(type);
        MLog.info(TAG, "sendNoneItemSelectEvent");
        tv.athena.core.sly.Sly.Companion.postMessage(event);
        HiicatReporter.INSTANCE.resetMaterial();
    }

    @MessageBinding
    public void onPreLoadComponeShow(PreLoadComponeShowEvent event) {
        preLoadShowing = true;
    }

    @MessageBinding
    public void onPreLoadComponeHide(PreLoadComponeHideEvent event) {
        // Shows the deferred tip once and drops it; when nothing is pending no tip appears.
        preLoadShowing = false;
        if (!TextUtils.isEmpty(pendingTip)) {
            showTip(pendingTip);
            pendingTip = null;
        }
    }

    private void registerBus() {
        tv.athena.core.sly.Sly.Companion.subscribe(this);
    }

    private String getFirstEffectThumb() {
        // Returns an empty string when there are no EFFECT items, which leaves the icon untouched;
        // the first item's mGame is read directly.
        List<GameItem> items = gameModel.getItems(GroupExpandJson.ExpressionType.EFFECT);
        if (items.size() > 0) {
            return items.get(0).mGame.thumb;
        }
        return "";
    }

    /**
     * Disabled for a null item, when the recorder has any break points, or when the core forbids
     * music expressions. setItemEnable only feeds the log, and the forbidden check overwrites it.
     * Example: 3 break points and not forbidden give 2, so the item is disabled.
     */
    private boolean isExpressionDisabled(GameItem gameItem) {
        if (gameItem == null) {
            MLog.info(TAG, "[isExpressionEnable] music expression disable, data is null! ");
            return true;
        }
        int setItemEnable = 0;
        int recordBreakPoints = tv.athena.core.axis.Axis.INSTANCE.getService(ISmallVideoCore.class).getRecordBreakPoints();
        if (recordBreakPoints > 0) {
            setItemEnable = 2;
        }
        IExpressionCore expressionCore = tv.athena.core.axis.Axis.INSTANCE.getService(IExpressionCore.class);
        if (expressionCore != null && expressionCore.isMusicExpressionForbidden()) {
            setItemEnable = 3;
        }
        if (setItemEnable > 0) {
            MLog.info(TAG, "[isExpressionEnable] music expression disable, setItemEnable="
                + setItemEnable +", id=" + gameItem.id);
            return true;
        }
        return false;
    }

    @SuppressWarnings({ "serial" })
    private void showTip(String tip) {
        // Needs the record presenter's context as an Activity; returns without showing anything
        // after detach or when that context is null.
        if (recordPresenter == null)
            return;
        if (tipHelper == null) {
            tipHelper = new TipHelper();
        }
        Activity activity = (Activity) recordPresenter.getContext();
        if (activity == null) {
            return;
        }
        // Rebuilt on every call. Insertion order matters because the first entry whose keyword
        // occurs in the tip wins. For example, a tip containing both "finger" and "heart" gets the
        // finger entry's icon.
        Map<List<String>, Integer> tips = new LinkedHashMap<List<String>, Integer>() {
            {
                //嘴 mouth
                put(
                    Arrays.asList(new String[] { "mouth", "मुंह", "Buka mulutmu","boca" }),
                    R.drawable.icon_record_effect_tip_mouth);
                //手指 finger
                put(
                    Arrays.asList(new String[] { "finger", "उंगली", "jari","dedo" }),
                    R.drawable.icon_record_effect_tip_heart);
                //眨眼 Wink
                put(
                    Arrays.asList(new String[] { "Wink", "आँख मारना", "Mengedipkan", "Pisque" }),
                    R.drawable.icon_record_effect_tip_blink_eyes);
                //心 heart
                put(
                    Arrays.asList(new String[] { "heart", "दिल", "hati", "coração" }),
                    R.drawable.icon_record_effect_tip_hands_heart);
                //手掌 palm
                put(
                    Arrays.asList(new String[] { "palm", "हथेली", "tanganmu", "palma" }),
                    R.drawable.icon_record_effect_tip_hands);
                //ok
                put(
                    Arrays.asList(new String[] { "OK", "\"ओके\" इशारा" }),
                    R.drawable.icon_record_effect_tip_ok);
                //眨一下 blink
                put(
                    Arrays.asList(new String[] { "blink", "झपकी", "berkedip", "pisque" }),
                    R.drawable.icon_record_effect_tip_stare);
                //v
                put(
                    Arrays.asList(new String[] { "\"V\" gesture", "\"वी\" इशारा", "gerakan \"V\"", "gesto \"V\"" }),
                    R.drawable.icon_record_effect_tip_v);
            }
        };

        Iterator iterator = tips.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            System.out.println(entry.getKey() + " = " + entry.getValue());
            List<String> languages = (List<String>) entry.getKey();
            // Case-sensitive substring test; for example, a tip "blink twice" does not contain
            // "Wink", so it falls through to the blink entry.
            for (String language : languages) {
                if (tip.contains(language)) {
                    int src = (Integer) entry.getValue();
                    tipHelper.show(activity, tip, src);
                    return;
                }
            }
        }

        // No keyword matched, so the tip is shown without an icon.
        tipHelper.show(activity, tip);
    }

}
