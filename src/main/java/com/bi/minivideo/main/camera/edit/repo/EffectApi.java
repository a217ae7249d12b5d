/*
 * Retrofit declarations of the effect catalog endpoints, each returning an RxJava Observable. Each
 * @Query value becomes a URL query parameter, and textureSupport is sent as a request header.
 * Relative paths resolve against the base URL, while the two @Url methods take a full address on
 * each call.
 */
package com.bi.minivideo.main.camera.edit.repo;

import com.bi.minivideo.main.camera.edit.model.EffectDataResult;
import com.bi.minivideo.main.camera.edit.sticker.data.StickerDataResponse;
import com.bi.minivideo.main.camera.record.game.data.GameData;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface EffectApi {
    @GET("dance/common")
    Observable<EffectDataResult> getTagData(
            @Query("channel") String appId,
            @Query("version") String version,
            @Query("os") int os,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String textureSupport);


    /**
     * Unlike the other endpoints, it sends no channel parameter.
     */
    @GET("expression/common")
    Observable<GameData> getGameListData(
            @Query("version") String version,
            @Query("os") int os,
            @Query("model") String model,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String testureSupport
    );



    @GET("filter/common")
    Observable<EffectDataResult> getFilterData(
            @Query("channel") String appId,
            @Query("version") String version,
            @Query("os") int os,
            @Query("model") String model,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String textureSupport);


    /**
     * The caller's url replaces the base address, so one declaration can serve different magic
     * catalogs; the remaining parameters are still appended as queries.
     */
    @GET
    Observable<EffectDataResult> getMagicData(
            @Url String url,
            @Query("channel") String appId,
            @Query("version") String version,
            @Query("os") int os,
            @Query("model") String model,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String textureSupport
    );

    @GET
    Observable<StickerDataResponse> getStickerData(
            @Url String url,
            @Query("channel") String appId,
            @Query("version") String version,
            @Query("os") int os,
            @Query("model") String model,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String textureSupport);
}
