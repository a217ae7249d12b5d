/*
 * Implements DavinciService with a Retrofit interface whose three GET calls fetch categories,
 * typed custom pictures and typed stickers from one PHP endpoint. Each method only returns an
 * unexecuted Call, so the caller decides whether to execute or enqueue it.
 */
package com.dralavo.davinci

import com.dralavo.davinci.editor.module.api.DavinciService
import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

class DefaultDavinciService : DavinciService {
    /**
     * Creating the first instance initializes RetrofitProvider, which fixes the base URL at that
     * moment.
     */
    private val service: TheService = RetrofitProvider.retrofit.create(TheService::class.java)

    interface TheService {
        @GET("commom/apiCustom.php?funcName=getCustomCate")
        fun getCustomCate(): Call<Result<CategoryResult>>

        // Retrofit appends @Query values after the fixed query, so getCustomPicByType("x", 2)
        // requests funcName=getCustomPicByType&num=20&type=x&page=2 against the base URL.
        @GET("commom/apiCustom.php?funcName=getCustomPicByType&num=20")
        fun getCustomPicByType(@Query("type") cateType: String, @Query("page") page: Int): Call<Result<BgResult>>

        @GET("commom/apiCustom.php?funcName=getStickerByType&num=20")
        fun getStickerByType(@Query("type") cateType: String, @Query("page") page: Int): Call<Result<StickerResult>>
    }

    override fun getCustomCate(): Call<Result<CategoryResult>> {
        return service.getCustomCate()
    }

    override fun getCustomPicByType(cateType: String, page: Int): Call<Result<BgResult>> {
        return service.getCustomPicByType(cateType, page)
    }

    override fun getStickerByType(cateType: String, page: Int): Call<Result<StickerResult>> {
        return service.getStickerByType(cateType, page)
    }
}
