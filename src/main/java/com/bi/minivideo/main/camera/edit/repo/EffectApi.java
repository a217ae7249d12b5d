package com.bi.minivideo.main.camera.edit.repo;

import com.bi.minivideo.main.camera.edit.model.EffectDataResult;
import com.bi.minivideo.main.camera.edit.sticker.data.StickerDataResponse;
import com.bi.minivideo.main.camera.record.game.data.GameData;

import io.reactivex.e_2;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface EffectApi {
    @GET("dance/common")
    e_2<EffectDataResult> getTagData(
            @Query("channel") String appId,
            @Query("version") String version,
            @Query("os") int os,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String textureSupport);


    @GET("expression/common")
    e_2<GameData> getGameListData(
            @Query("version") String version,
            @Query("os") int os,
            @Query("model") String model,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String testureSupport
    );



    @GET("filter/common")
    e_2<EffectDataResult> getFilterData(
            @Query("channel") String appId,
            @Query("version") String version,
            @Query("os") int os,
            @Query("model") String model,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String textureSupport);


    @GET
    e_2<EffectDataResult> getMagicData(
            @Url String url,
            @Query("channel") String appId,
            @Query("version") String version,
            @Query("os") int os,
            @Query("model") String model,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String textureSupport
    );

    @GET
    e_2<StickerDataResponse> getStickerData(
            @Url String url,
            @Query("channel") String appId,
            @Query("version") String version,
            @Query("os") int os,
            @Query("model") String model,
            @Query("categoryId") int categoryId,
            @Header("textureSupport") String textureSupport);
}
