package com.duowan.bi.materiallibrary.request;

import com.duowan.bi.entity.TuKuCateListRsp;
import com.duowan.bi.entity.TuKuDetailRsp;
import com.yy.network.http.respon.HttpResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The material (picture) library API: its categories, and a category's pictures page by page.
 */
public interface MaterialLibApi {

    @GET("materiallib/cateList")
    Call<HttpResponse<TuKuCateListRsp>> getCateList();

    @GET("materiallib/list")
    Call<HttpResponse<TuKuDetailRsp>> getList(@Query("page") int page, @Query("cate") String cate);
}
