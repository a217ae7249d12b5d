/*
 * Serves music categories, category music lists, keyword search results and a combined
 * menu-plus-list result by sending protocol requests. Each method builds a request, calls
 * `WupMaster.create(key, request).execute(policy, callback)`, converts the raw response fields
 * into app models with the private converters, and reports through `callback.onSuccess`. Every
 * failure is also reported through `onSuccess`, with null or with an event that has no list, so
 * callers must check the value. `fetchByIdAsync` chains two requests: it waits for the menu to
 * choose a category, then fills one shared result object from the list response.
 */
package com.duowan.bi.music;

import android.content.Context;
import androidx.annotation.NonNull;

import com.bi.baseapi.service.IMusicWupDataService;
import com.bi.minivideo.main.event.MusicSearchResultEvent;
import com.bi.minivideo.main.event.MusicStoreInfoEvent2;
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult;
import com.bi.minivideo.main.camera.record.game.http.MusicInfo;
import com.bi.musicstore.music.MusicCategory;
import com.bi.minivideo.main.music.ui.MusicInfo2;
import com.duowan.bi.bibaselib.util.LogUtil;
import com.duowan.bi.proto.wup.ProtoGetMusicList;
import com.duowan.bi.proto.wup.ProtoGetMusicMenu;
import com.duowan.bi.proto.wup.ProtoSearchMusic;
import com.duowan.bi.wup.ZB.MusicListRsp;
import com.duowan.bi.wup.ZB.MusicMenuRsp;
import com.duowan.bi.wup.ZB.SearchMusicRsp;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.funbox.lang.wup.ResponseCode;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupResponse;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IMusicWupDataServiceImpl implements IMusicWupDataService {
    @Override
    public void init(@NonNull Context context) {
    }

    @Override
    public void release() {
    }

    /**
     * Maps an int code to a cache policy: 0 is network only, 1 is cache only, and any other value,
     * such as 2 or -1, is cache then network. Both callers in this class pass 0.
     */
    private CachePolicy toCachePolicy(int cachePolicy) {
        switch (cachePolicy) {
            case 0:
                return CachePolicy.ONLY_NET;
            case 1:
                return CachePolicy.ONLY_CACHE;
            default:
                return CachePolicy.CACHE_NET;
        }
    }

    /**
     * Fetches the category menu. `categoryId` is used only as the first argument to
     * `WupMaster.create`, because the menu request takes no parameters. A result is delivered only
     * when the transport code is SUCCESS and the protocol result code is 0 or more, and a null
     * callback drops the response.
     */
    @Override
    public void fetchById(int categoryId, final Callback callback) {
        ProtoGetMusicMenu menuRequest = new ProtoGetMusicMenu();
        WupMaster.create(Integer.valueOf(categoryId), menuRequest)
                .execute(CachePolicy.ONLY_NET,
                        new ProtoCallback() {
                            @Override
                            public void onResponse(WupResponse response) {
                                if (callback == null) return;
                                if (response.getResponseCode() == ResponseCode.SUCCESS) {
                                    int code = response.getResultCode(ProtoGetMusicMenu.class);
                                    MusicMenuRsp rsp = response.getResponse(ProtoGetMusicMenu.class);
                                    if (code >= 0) {
                                        List<com.yy.bimodule.music.data.MusicCategoryItem> dataList = new ArrayList<>();
                                        if (rsp != null && rsp.vMenu != null) {
                                            for (com.duowan.bi.wup.ZB.MusicMenu menu : rsp.vMenu) {
                                                com.yy.bimodule.music.data.MusicCategoryItem category = new com.yy.bimodule.music.data.MusicCategoryItem();
                                                category.setType(menu.iType);
                                                category.setName(menu.sName);
                                                dataList.add(category);
                                            }
                                        }
                                        // When the body or `vMenu` is null, `toMenuModels` returns
                                        // an empty list, so success always yields a non-null list.
                                        callback.onSuccess(toMenuModels(rsp != null ? rsp.vMenu : null));
                                    } else {
                                        // A negative result code and a transport failure both
                                        // reach the caller as `onSuccess(null)`.
                                        callback.onSuccess(null);
                                    }
                                } else {
                                    callback.onSuccess(null);
                                }
                            }
                        });
    }

    /**
     * Fetches one category's music list, with `musicId` passed to the request next to
     * `categoryId`. The event carries the converted list, the category and `rsp.lNextBeginId`. On
     * a negative result code the event has a null list but still carries `lNextBeginId`.
     */
    @Override
    public void fetchByIdAt(final int categoryId, final long musicId, final Callback callback) {
        ProtoGetMusicList musicRequest = new ProtoGetMusicList(categoryId, musicId);
        CachePolicy cachePolicy = toCachePolicy(0);
        WupMaster.create(Integer.valueOf(categoryId), musicRequest)
                .execute(cachePolicy,
                        new ProtoCallback() {
                            @Override
                            public void onResponse(WupResponse response) {
                                if (callback == null) return;
                                // Logs only whether the response came from the network; the
                                // outcome does not depend on it.
                                LogUtil.debug("MusicListFragment", "是否来源网络" + (response.getDataFrom() == DataFrom.Net));
                                if (response.getResponseCode() == ResponseCode.SUCCESS) {
                                    int code = response.getResultCode(ProtoGetMusicList.class);
                                    MusicListRsp rsp = response.getResponse(ProtoGetMusicList.class);
                                    if (code >= 0) {
                                        List<MusicInfo2> musicList = toMusicModels(rsp.vMusic);
                                        callback.onSuccess(new MusicStoreInfoEvent2(musicList, categoryId, rsp.lNextBeginId));
                                    } else {
                                        callback.onSuccess(new MusicStoreInfoEvent2(null, categoryId, rsp.lNextBeginId));
                                    }
                                } else {
                                    callback.onSuccess(null);
                                }
                            }
                        });
    }

    /**
     * Searches music by keyword; the same string is the first argument to `WupMaster.create` and
     * the search term. A missing body or a negative result code gives `onSuccess(null)`, while
     * success gives an event whose list may be empty.
     */
    @Override
    public void fetchByKey(final String key, final Callback callback) {
        ProtoSearchMusic request = new ProtoSearchMusic(key);
        WupMaster.create(key, request)
                .execute(CachePolicy.ONLY_NET,
                        new ProtoCallback() {
                            @Override
                            public void onResponse(WupResponse response) {
                                if (callback == null) return;
                                LogUtil.debug("MusicListFragment", "是否来源网络" + (response.getDataFrom() == DataFrom.Net));
                                if (response.getResponseCode() == ResponseCode.SUCCESS) {
                                    int code = response.getResultCode(ProtoSearchMusic.class);
                                    SearchMusicRsp rsp = response.getResponse(ProtoSearchMusic.class);
                                    if (code >= 0 && rsp != null) {
                                        List<MusicInfo2> musicList = toMusicModels(rsp.vMusic);
                                        callback.onSuccess(new MusicSearchResultEvent(musicList));
                                    } else {
                                        callback.onSuccess(null);
                                    }
                                } else {
                                    callback.onSuccess(null);
                                }
                            }
                        });
    }

    /**
     * Loads the menu first, then one category's music list, and combines both into one
     * `EditMusicDataResult`. The caller receives exactly one callback: null if either request
     * fails in transport or the menu cannot supply a category, otherwise the result object.
     */
    @Override
    public void fetchByIdAsync(final int categoryId, final long musicId,
                               final Callback callback) {
        ProtoGetMusicMenu menuRequest = new ProtoGetMusicMenu();
        CachePolicy cachePolicy = toCachePolicy(0);

        // The two chained requests use different fixed first arguments: `Integer.MAX_VALUE` here
        // and 2147483646 below.
        WupMaster.create(Integer.valueOf(Integer.MAX_VALUE), menuRequest)
                .execute(cachePolicy,
                        new ProtoCallback() {
                            @Override
                            public void onResponse(WupResponse response) {
                                if (callback == null) return;
                                if (response.getResponseCode() == ResponseCode.SUCCESS) {
                                    int code = response.getResultCode(ProtoGetMusicMenu.class);
                                    MusicMenuRsp rsp = response.getResponse(ProtoGetMusicMenu.class);
                                    if (code >= 0) {
                                        // Both are final so the nested list callback can fill in
                                        // `dataList` and `nextId` after the tabs have been set
                                        // here.
                                        final EditMusicDataResult result = new EditMusicDataResult();
                                        final EditMusicDataResult.EditMusicData data = new EditMusicDataResult.EditMusicData();
                                        data.tabList = toMusicTabInfos(rsp.vMenu);
                                        result.data = data;

                                        int realCategoryId;
                                        long realMusidId;
                                        // A category id of 0 or less means the first menu tab is
                                        // used, starting from music id 0. For example,
                                        // `categoryId` 0 with tabs whose ids are 7 and 9 requests
                                        // category 7 from 0 and sets `tabId` to 7. A positive id
                                        // keeps both ids as given.
                                        if (categoryId <= 0) {
                                            // `toMusicTabInfos` returns null for a missing or
                                            // empty menu, which keeps `get(0)` below from running
                                            // on no tabs.
                                            if (data.tabList == null) {
                                                callback.onSuccess(null);
                                                return;
                                            }
                                            realCategoryId = data.tabList.get(0).id;
                                            data.tabId = realCategoryId;
                                            realMusidId = 0;
                                        } else {
                                            realCategoryId = categoryId;
                                            realMusidId = musicId;
                                            data.tabId = realCategoryId;
                                        }

                                        ProtoGetMusicList musicRequest = new ProtoGetMusicList(realCategoryId, realMusidId);

                                        WupMaster.create(Integer.valueOf(2147483646), musicRequest)
                                                .execute(CachePolicy.ONLY_NET,
                                                        new ProtoCallback() {
                                                            @Override
                                                            public void onResponse(WupResponse response) {
                                                                if (callback == null) return;
                                                                LogUtil.debug("MusicListFragment", "是否来源网络" + (response.getDataFrom() == DataFrom.Net));
                                                                if (response.getResponseCode() == ResponseCode.SUCCESS) {
                                                                    int code = response.getResultCode(ProtoGetMusicList.class);
                                                                    MusicListRsp rsp = response.getResponse(ProtoGetMusicList.class);
                                                                    // A negative result code still returns the result
                                                                    // with its tabs but without `dataList` or `nextId`
                                                                    // set.
                                                                    if (code >= 0) {
                                                                        ArrayList<MusicInfo> musicList = toMusicInfos(rsp.vMusic);
                                                                        data.dataList = musicList;
                                                                        data.nextId = rsp.lNextBeginId;
                                                                        callback.onSuccess(result);
                                                                    } else {
                                                                        callback.onSuccess(result);
                                                                    }
                                                                } else {
                                                                    callback.onSuccess(null);
                                                                }
                                                            }
                                                        });
                                    } else {
                                        callback.onSuccess(null);
                                    }
                                } else {
                                    callback.onSuccess(null);
                                }
                            }
                        });
    }

    /**
     * Converts each menu entry into a category from its type and name, with null as the third
     * argument. A null input gives an empty list, never null.
     */
    private List<MusicCategory> toMenuModels(List<com.duowan.bi.wup.ZB.MusicMenu> vMenu) {
        List<MusicCategory> dataList = new ArrayList<>();
        if (vMenu != null) {
            for (com.duowan.bi.wup.ZB.MusicMenu menu : vMenu) {
                dataList.add(new MusicCategory(menu.iType, menu.sName, null));
            }
        }
        return dataList;
    }

    /**
     * Copies each server music entry into a `MusicInfo2`. `beatConfigMd5` takes the same `sMD5`
     * value as `musicMd5`. A null input gives an empty list.
     */
    private List<MusicInfo2> toMusicModels(List<com.duowan.bi.wup.ZB.Music> vMusic) {
        List<MusicInfo2> musicList = new ArrayList<>();
        if (vMusic != null) {
            for (com.duowan.bi.wup.ZB.Music music : vMusic) {
                MusicInfo2 musicInfo = new MusicInfo2();
                musicInfo.id = music.lNewId;
                musicInfo.name = music.sName;
                musicInfo.singer = music.sSinger;
                musicInfo.imgUrl = music.sPicUrl;
                musicInfo.musicUrl = music.sMusicUrl;
                musicInfo.musicMd5 = music.sMD5;
                musicInfo.musicDuration = music.iDuration;
                musicInfo.musicSize = music.iSize;
                musicInfo.beatConfigMd5 = music.sMD5;
                musicList.add(musicInfo);
            }
        }
        return musicList;
    }

    /**
     * Unlike the other converters, this returns null rather than an empty list when the menu is
     * null or empty, and `fetchByIdAsync` relies on that.
     */
    private ArrayList<EditMusicDataResult.MusicTabInfo> toMusicTabInfos(List<com.duowan.bi.wup.ZB.MusicMenu> vMenu) {
        ArrayList<EditMusicDataResult.MusicTabInfo> list = null;
        if (vMenu != null && vMenu.size() > 0) {
            list = new ArrayList<EditMusicDataResult.MusicTabInfo>();
            for (Iterator<com.duowan.bi.wup.ZB.MusicMenu> iterator = vMenu.iterator(); iterator.hasNext(); ) {
                com.duowan.bi.wup.ZB.MusicMenu menu = iterator.next();
                EditMusicDataResult.MusicTabInfo tabInfo = new EditMusicDataResult.MusicTabInfo();
                tabInfo.id = menu.iType;
                tabInfo.name = menu.sName;
                list.add(tabInfo);
            }
        }
        return list;
    }

    /**
     * Copies the same fields as `toMusicModels`, apart from `beatConfigMd5`, into `MusicInfo`
     * objects for the edit result. A null input gives an empty list.
     */
    private ArrayList<MusicInfo> toMusicInfos(List<com.duowan.bi.wup.ZB.Music> vMusic) {
        ArrayList<MusicInfo> musicList = new ArrayList<>();
        if (vMusic != null) {
            for (Iterator<com.duowan.bi.wup.ZB.Music> iterator = vMusic.iterator(); iterator.hasNext(); ) {
                com.duowan.bi.wup.ZB.Music music = iterator.next();
                MusicInfo musicInfo = new MusicInfo();
                musicInfo.id = music.lNewId;
                musicInfo.name = music.sName;
                musicInfo.singer = music.sSinger;
                musicInfo.imgUrl = music.sPicUrl;
                musicInfo.musicUrl = music.sMusicUrl;
                musicInfo.musicMd5 = music.sMD5;
                musicInfo.musicDuration = music.iDuration;
                musicInfo.musicSize = music.iSize;
                musicList.add(musicInfo);
            }
        }
        return musicList;
    }

    @Override
    public Observable<Object> fetchObservable(long id) {
        return null;
    }
}
