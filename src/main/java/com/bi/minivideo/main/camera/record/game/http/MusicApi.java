/*
 * Retrofit declarations of two GET endpoints, each returning an RxJava Observable: a paged music
 * list for a tab, and a MusicInfo lookup by a musicIds query string plus a uid; a null tabId is
 * omitted from the query.
 */
package com.bi.minivideo.main.camera.record.game.http;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MusicApi {
    /**
     * 通过lib获取music列表
     */
    @GET("/musicLib/listTabMusic")
    Observable<EditMusicDataResult> getEditMusicData(
            @Query("page") int page,
            @Query("pageSize") int pageSize,
            @Query("tabId") Integer tabId);

    /**
     * 根据ID[]获取对应的MusicInfo
     */
    @GET("/musicLib/listByMusicIds")
    Observable<MusicDataResult> getMusicData(@Query("musicIds") String musicIds, @Query("uid") long uid);

}
