package com.dralavo.davinci.editor.module

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.CategoryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Background panel data, shared by the panel and its category pages (activity scope): the
 * categories, one list per category, the selected background and the gallery pictures.
 */
class BackgroundViewModel(application: Application) : AndroidViewModel(application) {

    private val categoryState = MutableLiveData<LoadResult>()

    /**
     * State of the category request. Reading it starts the request when none has succeeded and
     * none is running, so observing it again after a failure is a retry.
     */
    val loadState: LiveData<LoadResult>
        get() {
            val status = categoryState.value?.status
            if (status != LoadResult.LOADED && status != LoadResult.LOADING) {
                loadCategories()
            }
            return categoryState
        }

    val categories = MutableLiveData<ArrayList<CategoryItem>?>()

    /** Set to true to ask the pages to reload their first page. */
    val refreshEvent = MutableLiveData<Boolean>()

    private val bgLists = HashMap<String, MutableLiveData<ArrayList<BgItem>>>()
    private val selected = MutableLiveData<BgItem>()
    private val permission = StoragePermissionLiveData(application)

    private fun loadCategories() {
        val call = DavinciComponents.Provider.provideDavinciService()?.getCustomCate()
        enqueueMaterialCall(call, categoryState, { 1 }) { result ->
            categories.value = result.list ?: ArrayList()
        }
    }

    /** The backgrounds of [categoryType] loaded so far. */
    fun bgList(categoryType: String): LiveData<ArrayList<BgItem>> =
        bgLists.getOrPut(categoryType) { MutableLiveData() }

    /** Loads [page] of [categoryType]; page 1 replaces the list, later pages append to it. */
    fun loadBgList(categoryType: String, page: Int): LiveData<LoadResult> {
        val state = MutableLiveData<LoadResult>()
        val call = DavinciComponents.Provider.provideDavinciService()?.getCustomPicByType(categoryType, page)
        enqueueMaterialCall(call, state, { it.totalPage }) { result ->
            val list = bgList(categoryType) as MutableLiveData<ArrayList<BgItem>>
            val items = if (page <= 1) ArrayList() else ArrayList(list.value ?: ArrayList())
            result.list?.let { page -> items.addAll(page.onEach { it.type = 0 }) }
            list.value = items
        }
        return state
    }

    /** Fills the list of [categoryType] with the newest pictures of the phone's gallery. */
    fun loadLocalBgList(categoryType: String): LiveData<LoadResult> {
        val state = MutableLiveData(LoadResult(LoadResult.LOADING))
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) { runCatching { queryGallery() }.getOrNull() }
            if (items == null) {
                state.value = LoadResult(LoadResult.FAILED)
            } else {
                (bgList(categoryType) as MutableLiveData<ArrayList<BgItem>>).value = items
                state.value = LoadResult(LoadResult.LOADED)
            }
        }
        return state
    }

    private fun queryGallery(): ArrayList<BgItem> {
        val items = ArrayList<BgItem>()
        @Suppress("DEPRECATION")
        val dataColumn = MediaStore.Images.Media.DATA
        getApplication<Application>().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID, dataColumn),
            "${MediaStore.Images.Media.MIME_TYPE} != ?", arrayOf("image/gif"),
            "${MediaStore.Images.Media.DATE_MODIFIED} DESC"
        )?.use { cursor ->
            val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val dataIndex = cursor.getColumnIndexOrThrow(dataColumn)
            while (cursor.moveToNext() && items.size < MAX_GALLERY_PICTURES) {
                val path = cursor.getString(dataIndex) ?: continue
                items.add(BgItem().apply {
                    id = cursor.getLong(idIndex).toString()
                    type = 3
                    localUrl = path
                    thumbUrl = path
                })
            }
        }
        return items
    }

    /** Emits true whenever an observer becomes active while storage may be read. */
    fun storagePermission(): LiveData<Boolean> = permission

    fun selectBgItem(item: BgItem?) {
        selected.value = item
    }

    /** The background in use (null: none or one from the album). */
    fun selectedBg(): LiveData<BgItem> = selected

    private class StoragePermissionLiveData(private val app: Application) : LiveData<Boolean>() {
        override fun onActive() {
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                value = true
            }
        }
    }

    companion object {
        private const val MAX_GALLERY_PICTURES = 100
    }
}
