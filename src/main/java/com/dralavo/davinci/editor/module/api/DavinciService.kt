package com.dralavo.davinci.editor.module.api

import com.dralavo.davinci.editor.module.bean.BgResult
import com.dralavo.davinci.editor.module.bean.CategoryResult
import com.dralavo.davinci.editor.module.bean.Result
import com.dralavo.davinci.editor.module.bean.StickerResult
import retrofit2.Call

/**
 * The editor's material server: categories (shared by backgrounds and stickers) and the paged
 * backgrounds and stickers of one category. Pages start at 1.
 */
interface DavinciService {

    fun getCustomCate(): Call<Result<CategoryResult>>

    fun getCustomPicByType(cateType: String, page: Int): Call<Result<BgResult>>

    fun getStickerByType(cateType: String, page: Int): Call<Result<StickerResult>>
}
