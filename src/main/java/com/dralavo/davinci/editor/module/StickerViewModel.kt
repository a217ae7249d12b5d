package com.dralavo.davinci.editor.module

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.editor.module.bean.StickerItem

/**
 * Sticker panel data, shared by the panel and its category pages: the categories and one list per
 * category.
 */
class StickerViewModel : ViewModel() {

    private val categoryState = MutableLiveData<LoadResult>()
    private val categories = MutableLiveData<ArrayList<CategoryItem>?>()
    private val stickerLists = HashMap<String, MutableLiveData<ArrayList<StickerItem>>>()

    /**
     * State of the category request. Calling it starts the request when none has succeeded and
     * none is running, so observing it again after a failure is a retry.
     */
    fun getLoadState(): LiveData<LoadResult> {
        val status = categoryState.value?.status
        if (status != LoadResult.LOADED && status != LoadResult.LOADING) {
            val call = DavinciComponents.Provider.provideDavinciService()?.getCustomCate()
            enqueueMaterialCall(call, categoryState, { 1 }) { result ->
                categories.value = result.list ?: ArrayList()
            }
        }
        return categoryState
    }

    fun getCategories(): LiveData<ArrayList<CategoryItem>?> = categories

    /** The stickers of [categoryType] loaded so far. */
    fun stickerList(categoryType: String): LiveData<ArrayList<StickerItem>> =
        stickerLists.getOrPut(categoryType) { MutableLiveData() }

    /** Loads [page] of [categoryType]; page 1 replaces the list, later pages append to it. */
    fun loadStickerList(categoryType: String, page: Int): LiveData<LoadResult> {
        val state = MutableLiveData<LoadResult>()
        val call = DavinciComponents.Provider.provideDavinciService()?.getStickerByType(categoryType, page)
        enqueueMaterialCall(call, state, { it.totalPage }) { result ->
            val list = stickerList(categoryType) as MutableLiveData<ArrayList<StickerItem>>
            val items = if (page <= 1) ArrayList() else ArrayList(list.value ?: ArrayList())
            result.list?.let { page -> items.addAll(page.onEach { it.type = 0 }) }
            list.value = items
        }
        return state
    }
}
