/*
 * Keeps the list of cut-out items and the selected item in LiveData, and produces the mask and
 * cut-out image files for an item. generateMask and generateHeadMask each decode the item's
 * picture on an IO coroutine and ask the segment provider for a mask. They write the mask as a PNG
 * named "<tag>_mask" into the segment cache, store its path in the item's maskPath, and post a
 * result code. exportSegment blocks the caller and reads that maskPath, so one of the mask methods
 * must finish successfully before it runs. Because both mask methods write the same file name, the
 * later call replaces the earlier mask for that tag.
 */
package com.dralavo.davinci.editor.segment

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.entity.EditorItem
import com.dralavo.davinci.util.BitmapHelper
import com.dralavo.davinci.util.BitmapRecycler
import com.dralavo.davinci.util.DavinciCachePaths
import com.dralavo.davinci.util.DavinciLog
import com.dralavo.module.davincijni.DavinciNative
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * appContext is used to decode pictures and to find the segment cache directory.
 */
class SegmentViewModel(private val appContext: Application) : AndroidViewModel(appContext) {

    /**
     * addSegment and removeSegment change this same ArrayList in place and then post it again, so
     * observers always get the same instance back.
     */
    val segmentItemsLiveData = MutableLiveData<ArrayList<EditorItem>>() //所有抠图Item列表
    val selectedItemLiveData = MutableLiveData<EditorItem?>() //当前被选中的item
    var selectedItem: EditorItem? = null  //当前被选中的item



    /**
     * 获取当前被选中的item
     */
    val currentSelectedItem: EditorItem?
        get() = selectedItemLiveData.value

    /**
     * 生成一个去了背景的mask图，会推送resultLiveDate，并且写到对应的path中
     * @param segmentItem 被选中的segmentItem
     * @return resultLiveData 结果LiveData，返回值为0时表示生成成功
     */
    fun generateMask(segmentItem: EditorItem): LiveData<Int> {
        // Each call gets its own LiveData, which receives exactly one code: 0 written, 1 picture
        // not decoded, 2 no mask, 3 write failed.
        val resultLiveData = MutableLiveData<Int>()

        viewModelScope.launch(Dispatchers.IO) {

            // Requests a garbage collection before the large decode; the runtime may ignore the
            // request.
            System.gc()

            //解码一个srcBitmap
            val srcBitmap = BitmapHelper.decodeUri(appContext, Uri.fromFile(File(segmentItem.imagePath))) ?: run {
                resultLiveData.postValue(1)
                return@launch
            }

            // A null provider also leads to a null mask, which posts 2.
            var mask = DavinciComponents.Provider.provideSegment()?.getMaskWithoutBg(srcBitmap)
            BitmapRecycler.recycle(srcBitmap)  //释放敞亮Bitmap，不再需要

            if (mask == null) {
                resultLiveData.postValue(2)
                return@launch
            }

            // The next two calls get the bitmap itself and no result is kept, so it must be
            // mutable. An immutable mask is copied with the same config first.
            if (!mask!!.isMutable){
                mask = mask!!.copy(mask!!.config, true)
            }

            DavinciNative.niceMask(mask, 60, 5, 5)
            //开始均衡
            BitmapHelper.binarizeMask(mask, 30, SegmentConstants.MASK_COLOR)

            try {
                //写入mask
                val srcFile = File(DavinciCachePaths.getSegmentCacheDir(appContext), "${segmentItem.tag}_mask")
                // The mkdirs result is not checked; if the directory is still missing,
                // FileOutputStream throws and the catch posts 3.
                if (srcFile.parentFile?.exists() == false) {
                    srcFile.parentFile?.mkdirs()
                }
                // use closes the stream even when the write fails. Turning a false result from
                // compress into an exception sends it to the same catch.
                FileOutputStream(srcFile).use { out ->
                    if (!mask!!.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw IllegalStateException("can not write ${srcFile.absolutePath}")
                    }
                }
                // maskPath is set only after a complete write, and exportSegment depends on it.
                segmentItem.maskPath = srcFile.absolutePath
                BitmapRecycler.recycle(mask)
                resultLiveData.postValue(0)
            } catch (e: Exception) {
                e.printStackTrace()
                // Clearing the path makes a later exportSegment return 3 and never read a partial
                // file.
                segmentItem.maskPath = null
                resultLiveData.postValue(3)
            }
        }

        return resultLiveData
    }

    /**
     * Works like generateMask, but takes the mask from getAlphaHeadMask with MASK_COLOR, skips
     * niceMask and binarizeMask, and does not make a mutable copy.
     */
    fun generateHeadMask(segmentItem: EditorItem): LiveData<Int> {
        val resultLiveData = MutableLiveData<Int>()

        viewModelScope.launch(Dispatchers.IO) {

            //解码一个srcBitmap
            val srcBitmap = BitmapHelper.decodeFile(appContext, segmentItem.imagePath) ?: run {
                resultLiveData.postValue(1)
                return@launch
            }

            val mask = DavinciComponents.Provider.provideSegment()?.getAlphaHeadMask(srcBitmap, SegmentConstants.MASK_COLOR)
            //释放敞亮Bitmap，不再需要
            if (srcBitmap != mask)
                BitmapRecycler.recycle(srcBitmap)


            if (mask == null) {
                resultLiveData.postValue(2)
                return@launch
            }

            try {
                //写入mask
                val srcFile = File(DavinciCachePaths.getSegmentCacheDir(appContext), "${segmentItem.tag}_mask")
                if (srcFile.parentFile?.exists() == false) {
                    srcFile.parentFile?.mkdirs()
                }
                FileOutputStream(srcFile).use { out ->
                    if (!mask.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw IllegalStateException("can not write ${srcFile.absolutePath}")
                    }
                }
                segmentItem.maskPath = srcFile.absolutePath
                BitmapRecycler.recycle(mask)
                resultLiveData.postValue(0)
            } catch (e: Exception) {
                e.printStackTrace()
                segmentItem.maskPath = null
                resultLiveData.postValue(3)
            }
        }

        return resultLiveData
    }



    /**
     * Cuts the portrait out of [srcFile] with the item's mask, crops it to its content and writes
     * it as a PNG into the segment cache; the item's segmentPath then names it. Blocking: call off
     * the main thread. [cuttingType] (1 whole portrait, 2 head) only goes to the log.
     * @return 0 done, 1 the cut-out could not be written, 2 no free space, 3 the picture or its
     * mask could not be read
     */
    fun exportSegment(segmentItem: EditorItem, srcFile: File, cuttingType: Int): Int {
        val cacheDir = File(DavinciCachePaths.getSegmentCacheDir(appContext))
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // Returns 2 before anything is decoded when less than 10 MiB (10,485,760 bytes) is free.
        if (cacheDir.usableSpace < MIN_FREE_SPACE) {
            return 2
        }
        val src = BitmapHelper.decodeFile(appContext, srcFile.absolutePath) ?: return 3
        val maskPath = segmentItem.maskPath
        // A null maskPath or a mask that cannot be decoded returns 3; the source is recycled
        // first.
        val mask = maskPath?.let { BitmapHelper.decodeFile(appContext, it) }
        if (mask == null) {
            BitmapRecycler.recycle(src)
            return 3
        }
        val cut = BitmapHelper.applyMask(src, mask)
        BitmapRecycler.recycle(src)
        BitmapRecycler.recycle(mask)
        val cropped = BitmapHelper.cropToContent(cut)
        // cropToContent may return the same object. The identity check keeps the bitmap that is
        // about to be written.
        if (cropped !== cut) {
            BitmapRecycler.recycle(cut)
        }
        return try {
            // The millisecond suffix, as in "a1_segment_<millis>.png", gives each export of a tag
            // its own file.
            val out = File(cacheDir, "${segmentItem.tag}_segment_${System.currentTimeMillis()}.png")
            FileOutputStream(out).use { stream ->
                if (!cropped.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw IllegalStateException("can not write ${out.absolutePath}")
                }
            }
            segmentItem.segmentPath = out.absolutePath
            DavinciLog.instance.info("SegmentViewModel", "exportSegment type=$cuttingType -> ${out.absolutePath}")
            0
        } catch (e: Exception) {
            e.printStackTrace()
            1
        } finally {
            BitmapRecycler.recycle(cropped)
        }
    }

    /**
     * 更新当前被选中的item
     * @param segmentItem 更新之后得item，若更新前得segmentItem与此不同才会更新
     */
    fun updateSelectedItem(segmentItem: EditorItem?) {
        // The comparison uses the current value, which postValue updates only later. Two quick
        // calls can therefore both pass the check.
        if (segmentItem != selectedItemLiveData.value) {
            selectedItemLiveData.postValue(segmentItem)
        }
    }

    /**
     * 添加一个segmentItem
     */
    fun addSegment(segmentItem: EditorItem) {
        // The first add creates the list.
        val currentSegmentItems = segmentItemsLiveData.value ?: ArrayList()
        currentSegmentItems.add(segmentItem)
        segmentItemsLiveData.postValue(currentSegmentItems)
    }

    /**
     * 删除一个segmentItem
     */
    fun removeSegment(segmentItemTag: String) {
        // Nothing happens if no list was ever set.
        val currentSegmentItems = segmentItemsLiveData.value ?: return
        // Every item with this tag is removed, including duplicates.
        currentSegmentItems.removeAll { it.tag == segmentItemTag }
        //删除后选中第一个
        selectedItemLiveData.postValue(currentSegmentItems.firstOrNull())
        segmentItemsLiveData.postValue(currentSegmentItems)
    }

    companion object {
        /** Below this much free space in the cache no cut-out is written. */
        private const val MIN_FREE_SPACE = 10L * 1024 * 1024
    }
}
