/*
 * Supplies the game/expression catalog from three tiers: memory (mGameData), the disk cache
 * (GameDataCache), then the network (EffectRepository). loadData is the entry point, and results
 * go to the single OnGameDataBackListener tagged with their source: 1 for memory, 2 for cache, 3
 * for remote. Every cache or remote load runs parseGameList, which rebuilds the effect and music
 * groups, the per-category maps and the flattened lists, followed by prepareItems. Remote parsing
 * runs on an io thread while the UI reads through getters that return the live collections, so
 * these use concurrent types and the parse and lookup methods are synchronized.
 */
package com.bi.minivideo.main.camera.record.game;

import com.bi.minivideo.storage.AppFileStorage;
import com.bi.minivideo.main.camera.edit.repo.EffectRepository;
import com.bi.minivideo.main.camera.record.game.data.GameBean;
import com.bi.minivideo.main.camera.record.game.data.GameCategory;
import com.bi.minivideo.main.camera.record.game.data.GameData;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.camera.record.game.preload.FetchMaterialZipHelper;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.CommonPref;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class GameModel {
    /**
     * Used by requestGameData; both callbacks run on the thread the repository's subscription
     * delivers on, not on the main thread.
     */
    public interface GameDataResultListener {
        void onSuccess(GameData gameData);

        void onError(String err);
    }

    /**
     * The from argument is 1, 2 or 3 for memory, cache or remote; onError is only raised by the
     * remote path, with code 3.
     */
    public interface OnGameDataBackListener {
        void onDataBack(GameData gameData, int from);

        void onError(int errorCode);
    }


    private final static String TAG = "GameModel";

    /**
     * 动态表情全量数据
     */
    private final List<GameItem> effectItems = new CopyOnWriteArrayList<>();
    /**
     * 动态表情分组数据
     */
    private final List<GameCategory> effectGroups = new CopyOnWriteArrayList<>();
    /**
     * 音效全量数据
     */
    private final List<GameItem> musicItems = new CopyOnWriteArrayList<>();


    /**
     * 动态表情按分组划分
     * key - 分组ID  value - 分组数据
     */
    private Map<Integer, List<GameItem>> effectItemsByCategory = new ConcurrentHashMap<Integer, List<GameItem>>();


    /**
     * 音效分组
     */
    private List<GameCategory> musicGroups = new CopyOnWriteArrayList<>();
    /**
     * 音效按分组划分
     * key - 分组ID  value - 分组数据
     */
    private Map<Integer, List<GameItem>> musicItemsByCategory = new ConcurrentHashMap<>();

    /**
     * Prevents overlapping remote requests. It is cleared on success, on error, or by the 5-second
     * timer, whichever comes first, so a request that never answers cannot block later loads.
     */
    private boolean loading = false;

    /**
     * Used only by downloadItem.
     */
    private FetchMaterialZipHelper zipHelper = new FetchMaterialZipHelper();

    /**
     * 远程加载数据
     */
    private void loadFromRemote() {
        MLog.info(TAG, "loadFromRemote");
        // A second call while a request is in flight returns without any callback to the listener.
        if (loading) {
            MLog.info(TAG, "is loading loadFromRemote and return ");
            return;
        }
        loading = true;
        // Started before the request, so the flag is released after 5 s even if neither callback
        // arrives.
        startLoadingTimeout();
        requestGameData(new GameDataResultListener() {
            @Override
            public void onSuccess(GameData gameData) {
                // Cleared before parsing, so another request may start while this result is still
                // being processed.
                loading = false;
                MLog.info(TAG, "reqGameList onSuccess");
                // Saved to the cache before the same-data check, so the cache is refreshed even
                // when the listener is not notified.
                GameDataCache.saveGameData(gameData);
                // 请求完数据后，要重新解析为分组 子元素数据，供给UI展示
                parseGameList(gameData);
                prepareItems(effectItems);
                prepareItems(musicItems);
                //如果是同一份数据，就不刷新列表了。
                if (null != gameData && null != mGameData && isSameData(mGameData, gameData)) {
                    tv.athena.klog.api.KLog.info(TAG, "loadFromRemote: and same request reture");
                    return;
                }
                mGameData = gameData;

                // The listener runs on the main thread and reads mGameData when it runs, not when
                // it was posted.
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataListener != null) {
                            dataListener.onDataBack(mGameData, 3);
                        }
                    }
                });
            }

            public void onError(String err) {
                loading = false;
                MLog.error(TAG, "gameData:" + err);
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataListener != null) {
                            dataListener.onError(3);
                        }
                    }
                });
            }
        });
    }

    /**
     * Handle of the current 5-second timer that resets loading.
     */
    private Disposable loadingTimeoutDisposable;

    // reset the loading flag after 5 seconds
    private void startLoadingTimeout() {
        if (loadingTimeoutDisposable != null) {
            // The previous timer is disposed so that only the latest request's timer can reset the
            // flag.
            loadingTimeoutDisposable.dispose();
        }
        // After 5 s, loading is reset to false whatever the request's outcome; an error from the
        // timer resets it too.
        loadingTimeoutDisposable = Observable.timer(5, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(
                new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        loading = false;
                        tv.athena.klog.api.KLog.info(TAG, "clean data signal");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loading = false;
                    }
                });
    }

    /**
     * 从数据文件加载数据
     */
    private void loadFromCache() {
        tv.athena.klog.api.KLog.info(TAG, "loadFromCache");
        try {
            // Logs the caller found at stack frame index 5; the try block covers stacks shorter
            // than that.
            tv.athena.klog.api.KLog.info(TAG, "loadFromCache===" + Thread.currentThread().getStackTrace()[5].getClassName() + "   " + Thread.currentThread().getStackTrace()[5].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
            tv.athena.klog.api.KLog.warn(TAG, "print getstackTrace fail");
        }
        GameDataCache.loadGameData()
                .doOnNext(new Consumer<GameData>() {
                    @Override
                    public void accept(GameData gameData) throws Exception {
                        parseGameList(gameData);
                        prepareItems(effectItems);
                        prepareItems(musicItems);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GameData>() {
            @Override
            public void accept(GameData gameData) throws Exception {
                // A null result or any error (the second consumer) falls through to
                // loadFromRemote; a usable cache hit never triggers a network request in this
                // class.
                if (gameData == null) {
                    loadFromRemote();
                } else {
                    //如果是同一份数据，就不刷新列表了。
                    if (null != mGameData && null != gameData && isSameData(mGameData, gameData)) {
                        tv.athena.klog.api.KLog.info(TAG, "loadFromCache: and same request and reture");
                        return;
                    }
                    mGameData = gameData;
                    MLog.debug(TAG, "loadFromCache:" + mGameData);
                    // Source 2 marks a cache hit; a result matching the in-memory shape is not
                    // reported again.
                    if (dataListener != null) {
                        dataListener.onDataBack(mGameData, 2);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadFromRemote();
            }
        });
    }

    /**
     * 从内存中加载数据 直接回调
     */
    private boolean loadFromMemory() {
        // Reports synchronously to the listener and returns true only when data is already in
        // memory.
        boolean isSuccess = false;
        if (mGameData != null) {
            MLog.debug(TAG, "loadFromMemory:" + mGameData);
            if (dataListener != null) {
                dataListener.onDataBack(mGameData, 1);
            }
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * Tries memory first, then cache, then remote. Once mGameData is set, later calls are answered
     * from memory without reloading.
     */
    public void loadData() {
        if (loadFromMemory()) {
            return;
        }
        loadFromCache();
    }

    /**
     * 解析表情数据
     */
    private synchronized void parseGameList(GameData gameData) {
        tv.athena.klog.api.KLog.info(TAG, "ParseGameList: " + Thread.currentThread());
        /**debug设置打开*/
        boolean showDebugItem = com.yy.mobile.util.pref.CommonPref.instance().getBoolean("conf_key_switch", false);

        String localEffect = AppFileStorage.getRootDir() + File.separator + "debug";
        File debugFileRoot = new File(localEffect);
        int deboucnr = com.yy.mobile.util.pref.CommonPref.instance().getInt("conf_key_effect_type", 0);
        // 第一个位置塞入一个假的表情数据
        boolean addDebugItem = showDebugItem && deboucnr != 4 && debugFileRoot.exists() && debugFileRoot.listFiles().length != 0
                && gameData != null && !FP.empty(gameData.data);

        if (addDebugItem) {
            GameBean temp = new GameBean();
            // The negative id makes prepareItems skip downloading and point the item at the debug
            // folder.
            temp.id = -100;
            // The effect-type setting chooses the operationType and label: 0→"1", 1→"2", 2→"3",
            // 3→"5".
            if (deboucnr == 0) {
                temp.operationType = "1";
                temp.name = "（有声表情）";
            } else if (deboucnr == 1) {
                temp.operationType = "2";
                temp.name = "（变声表情）";
            } else if (deboucnr == 2) {
                temp.operationType = "3";
                temp.name = "（普通表情）";
            } else if (deboucnr == 3) {
                temp.operationType = "5";
                temp.name = "（游戏表情）";
            }
            temp.name += "本地调试";

            temp.thumb = "file:///android_asset/of_debug_local_effect.png";
            // Inserted at the head of the first group and mutates the given GameData, so mGameData
            // later carries this entry too.
            gameData.data.get(0).emoticons.add(0, temp);
        }

        // The maps are always cleared, but the groups are cleared only when new data exists. With
        // empty data, the old groups remain, each finds no map entry below, and both flattened
        // lists end up empty.
        if (!FP.empty(musicItemsByCategory)) {
            musicItemsByCategory.clear();
        }
        if (!FP.empty(effectItemsByCategory)) {
            effectItemsByCategory.clear();
        }

        if (gameData != null && !FP.empty(gameData.data)) {
            List<GameData.DataBean> dataList = gameData.data;

            if (!FP.empty(effectGroups)) {
                effectGroups.clear();
            }
            if (!FP.empty(musicGroups)) {
                musicGroups.clear();
            }
            // 构建分组
            for (GameData.DataBean da : dataList) {
                // One category is built per group, and only EFFECT and MUSIC_MAGIC groups are
                // kept; groups of any other type get no category and no items.
                GameCategory category = new GameCategory();
                category.setId(da.id);
                category.setDataBean(da);
                category.setType(da.getExtendObj().type);
                if (da.getExtendObj().type == GroupExpandJson.ExpressionType.EFFECT) {
                    effectGroups.add(category);
                } else if (da.getExtendObj().type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                    musicGroups.add(category);
                }
            }
            // 构建分组的子元素
            for (GameData.DataBean di : dataList) {
                // 获取分组下的元素列表
                List<GameBean> beanList = di.emoticons;
                // Groups without emoticons get no map entry, so getItemsByCategory returns null
                // for them.
                if (FP.empty(beanList)) {
                    continue;
                }
                List<GameItem> tempItems = new ArrayList<>();
                for (int i = 0; i < beanList.size(); i++) {
                    GameItem item = new GameItem();
                    // 表情的类型
                    item.type = di.getExtendObj().type;
                    GameBean bean = beanList.get(i);
                    // Unsupported items are skipped before position is assigned, so positions stay
                    // contiguous: beans A, B (unsupported) and C become positions 0 and 1.
                    if (!GameBean.isDeviceSupport(bean.getExpandJsonObj())) {
                        // 筛选设备不支持的item
                        MLog.debug(TAG, "GameBean=%s isDeviceSupport = false", bean);
                        continue;
                    }
                    // 给Item 分配组id
                    item.categoryID = di.id;
                    // 获取item的推荐状态
                    GroupExpandJson json = di.getExtendObj();
                    if (json != null) {
                        // A group's recommend value of 1 marks every item in it as recommended.
                        item.setIsRecommend(1 == json.recommend);
                    } else {
                        item.setIsRecommend(false);
                    }
                    // 填充bean数据
                    item.setGameBean(bean);
                    item.id = bean.id;
                    item.isSelected = false;
                    item.itemType = 1;
                    item.downloadState = 0;
                    item.position = tempItems.size();
                    tempItems.add(item);
                }

                if (di.getExtendObj().type == GroupExpandJson.ExpressionType.EFFECT) {
                    // 动态表情
                    effectItemsByCategory.put(di.id, tempItems);
                } else if (di.getExtendObj().type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
                    // 音效
                    if (tempItems.size() > 0) {

                        GameBean bean = new GameBean();
                        bean.name = "";
                        bean.id = -999;
                        GameItem clear = new GameItem();
                        clear.setGameBean(bean);
                        clear.id = -999;
                        clear.categoryID = di.id;
                        clear.type = GroupExpandJson.ExpressionType.MUSIC_MAGIC;
                        clear.itemType = 0;//清除
                        clear.downloadState = 2; //无需下载
                        clear.type = di.getExtendObj().type;
                        clear.progeress = 1;
                        tempItems.add(0, clear);
                        for (int i = 0; i < tempItems.size(); i++) {
                            tempItems.get(i).position = i;
                        }
                    }
                    // The music map gets an entry even when the list is empty, in which case there
                    // is no clear item.
                    musicItemsByCategory.put(di.id, tempItems);
                }
            }
        }

        // The flattened lists follow group order from the response, not the map's iteration order.
        effectItems.clear();
        // 按分组顺序汇总
        for (GameCategory category : effectGroups) {
            List<GameItem> list = effectItemsByCategory.get(category.getId());
            if (null != list && !list.isEmpty()) {
                effectItems.addAll(list);
            }
        }

        musicItems.clear();

        for (GameCategory category : musicGroups) {
            List<GameItem> list = musicItemsByCategory.get(category.getId());
            if (null != list && !list.isEmpty()) {
                musicItems.addAll(list);
            }
        }
        tv.athena.klog.api.KLog.info(TAG, "Parse GameList end: " + effectItems.size() + " " + musicItems.size());
    }


    /**
     * Returns the live lists, which the next parse clears and refills; any other type gets a new
     * empty list.
     */
    public List<GameCategory> getGroups(GroupExpandJson.ExpressionType type) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            return effectGroups;
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return musicGroups;
        }
        return new ArrayList<>();
    }

    private GameData mGameData;

    private OnGameDataBackListener dataListener;

    public void setDataListener(OnGameDataBackListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Loads the catalog on an io thread and reports through resultListener on that thread; the
     * error message comes from the throwable and may be null.
     */
    public void requestGameData(final GameDataResultListener resultListener) {
        MLog.info(TAG, "reqGameList================");

        EffectRepository.getInstance().loadGameList()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GameData>() {
                    @Override
                    public void accept(GameData gameData) {
                        MLog.info(TAG, "gameData:subscribe" + "====");
                        if (resultListener != null) {
                            resultListener.onSuccess(gameData);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        MLog.error(TAG, "gameData:" + throwable);
                        if (resultListener != null) {
                            resultListener.onError(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Delegates the download of one item and its progress callbacks to FetchMaterialZipHelper.
     */
    public void downloadItem(GameItem item, FetchMaterialZipHelper.OnDataProcessListener listener) {
        zipHelper.downloadGame(item, listener);
    }

    /**
     * True once any tier has delivered data, even if it was later found to be the same as before.
     */
    public boolean hasData() {
        return mGameData != null;
    }

    /**
     * 两个数据对象 是不是同一个数据
     */
    private boolean isSameData(GameData old, GameData newData) {
        // Compares only the group count and the emoticon count of each group, pairing groups by
        // index; both data lists are assumed non-null.
        if (old.data.size() == newData.data.size()) {
            for (int i = 0; i < old.data.size(); i++) {
                if (old.data.get(i).emoticons.size() != newData.data.get(i).emoticons.size()) {
                    return false;
                }

            }
            return true;
        }
        return false;
    }

    private void prepareItems(List<GameItem> itemList) {
        // Copies the list under the lock and then prepares items outside it, so slow cache
        // preparation does not hold up parsing or lookups.
        List<GameItem> list = new ArrayList<>(itemList.size());
        synchronized (this) {
            list.addAll(itemList);
        }
        for (GameItem item : list) {
            // Negative ids cover the debug entry (-100) and the music clear items (-999); both are
            // marked as needing no download and point at the debug folder.
            if (item.id < 0) {
                // 负id为本地调试项或清除项，无需下载
                item.downloadState = 2;
                item.unzipPath = AppFileStorage.getRootDir() + File.separator + "debug";
                continue;
            }
            // Other items get their state from GameDataCache, based on their game bean.
            GameDataCache.prepareItem(item, item.mGame);
        }

    }

    /**
     * Returns the live flattened lists; any other type gets a new empty list.
     */
    public List<GameItem> getItems(GroupExpandJson.ExpressionType type) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            return effectItems;
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return musicItems;
        }
        return new ArrayList<>();
    }


    /**
     * Returns an empty list when the map has no entries at all, but null when the map has entries
     * and none for this category.
     */
    public List<GameItem> getItemsByCategory(GroupExpandJson.ExpressionType type, int categroyId) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            if (!FP.empty(effectItemsByCategory)) {
                return effectItemsByCategory.get(categroyId);
            }
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            if (!FP.empty(musicItemsByCategory)) {
                return musicItemsByCategory.get(categroyId);
            }
        }

        return new ArrayList<>();
    }

    /**
     * 根据id从缓存里面查找Item
     */
    public synchronized GameItem findItemById(int itemId) {
        if (!FP.empty(effectItems)) {
            for (GameItem item : effectItems) {
                if (item.id == itemId) {
                    return item;
                }
            }
        }
        if (!FP.empty(musicItems)) {
            for (GameItem item : musicItems) {
                if (item.id == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Adds the category to the match, which tells apart items that share an id across groups, such
     * as the -999 clear items.
     */
    public synchronized GameItem findItemByIdAndCategory(int itemId, int category) {
        if (!FP.empty(effectItems)) {
            for (GameItem item : effectItems) {
                if (item.id == itemId && item.categoryID == category) {
                    return item;
                }
            }
        }
        if (!FP.empty(musicItems)) {
            for (GameItem item : musicItems) {
                if (item.id == itemId && item.categoryID == category) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live maps that parseGameList clears and refills; any other type gets a new empty
     * map.
     */
    public Map<Integer, List<GameItem>> getItemMap(GroupExpandJson.ExpressionType type) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            return effectItemsByCategory;
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return musicItemsByCategory;
        }
        return new ConcurrentHashMap<Integer, List<GameItem>>();

    }

}
