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
import com.dralavo.module.davincijni.DavinciNative
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SegmentViewModel(private val appContext: Application) : AndroidViewModel(appContext) {

    private val segmentItemsLiveData = MutableLiveData<ArrayList<EditorItem>>() //所有抠图Item列表
    private val selectedItemLiveData = MutableLiveData<EditorItem?>() //当前被选中的item
    var selectedItem: EditorItem? = null  //当前被选中的item



    /**
     * 获取当前被选中的item
     */
    fun getCurrentSelectedItem(): EditorItem?{
        return selectedItemLiveData.value
    }

    /**
     * 生成一个去了背景的mask图，会推送resultLiveDate，并且写到对应的path中
     * @param segmentItem 被选中的segmentItem
     * @return resultLiveData 结果LiveData，返回值为0时表示生成成功
     */
    fun generateMask(segmentItem: EditorItem): LiveData<Int> {
        // Result codes: 0 mask written, 1 source could not be decoded, 2 no mask produced, 3
        // writing the file failed.
        val resultLiveData = MutableLiveData<Int>()

        // Work runs on the IO dispatcher, and postValue delivers the result to observers on the
        // main thread.
        viewModelScope.launch(Dispatchers.IO) {

            System.gc()

            //解码一个srcBitmap
            val srcBitmap = BitmapHelper.decodeUri(appContext, Uri.fromFile(File(segmentItem.srcPath))) ?: run {
                resultLiveData.postValue(1)
                return@launch
            }

            var mask = DavinciComponents.getSegment()?.getMaskWithoutBg(srcBitmap)
            // The source is freed before the null check, so it is released on both paths.
            BitmapRecycler.recycle(srcBitmap)  //释放敞亮Bitmap，不再需要

            if (mask == null) {
                resultLiveData.postValue(2)
                return@launch
            }

            // niceMask and binarizeMask return nothing and change the bitmap in place, which needs
            // a mutable bitmap.
            if (!mask!!.isMutable){
                mask = mask!!.copy(mask!!.config, true)
            }

            DavinciNative.niceMask(mask, 60, 5, 5)
            //开始均衡
            BitmapHelper.binarizeMask(mask, 30, SegmentConstants.MASK_COLOR)

            try {
                //写入mask
                val srcFile = File(DavinciCachePaths.getSegmentCacheDir(appContext), "${segmentItem.tag}_mask")
                if (srcFile.parentFile?.exists() == false) {
                    srcFile.parentFile?.mkdirs()
                }
                FileOutputStream(srcFile).use { out ->
                    mask!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                // This is set only after the PNG has been fully written.
                segmentItem.maskPath = srcFile.absolutePath
                BitmapRecycler.recycle(mask)
                resultLiveData.postValue(0)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed write clears any earlier path, since the file may now be partial.
                segmentItem.maskPath = null
                resultLiveData.postValue(3)
            }
        }

        return resultLiveData
    }

    fun generateHeadMask(segmentItem: EditorItem): LiveData<Int> {
        // Uses the same result codes as generateMask.
        val resultLiveData = MutableLiveData<Int>()

        viewModelScope.launch(Dispatchers.IO) {

            //解码一个srcBitmap
            val srcBitmap = BitmapHelper.decodeFile(appContext, segmentItem.srcPath) ?: run {
                resultLiveData.postValue(1)
                return@launch
            }

            val mask = DavinciComponents.getSegment()?.getAlphaHeadMask(srcBitmap, SegmentConstants.MASK_COLOR)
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
                    mask.compress(Bitmap.CompressFormat.PNG, 100, out)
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

    fun getSelectedItemLiveData() = selectedItemLiveData
    fun getSegmentItemsLiveData() = segmentItemsLiveData


    /**
     * 更新当前被选中的item
     * @param segmentItem 更新之后得item，若更新前得segmentItem与此不同才会更新
     */
    fun updateSelectedItem(segmentItem: EditorItem?) {
        // An item that is already selected is not posted again, so observers are not notified
        // twice.
        if (segmentItem != selectedItemLiveData.value) {
            selectedItemLiveData.postValue(segmentItem)
        }
    }

    /**
     * 添加一个segmentItem
     */
    fun addSegment(segmentItem: EditorItem) {
        // The list is created on the first add, and after that the same list is changed and posted
        // again.
        val currentSegmentItems = segmentItemsLiveData.value ?: ArrayList()
        currentSegmentItems.add(segmentItem)
        segmentItemsLiveData.postValue(currentSegmentItems)
    }

    /**
     * 删除一个segmentItem
     */
    fun removeSegment(segmentItemTag: String) {
        // Before any add there is no list, so there is nothing to remove.
        val currentSegmentItems = segmentItemsLiveData.value ?: return
        currentSegmentItems.removeAll { it.tag == segmentItemTag }
        //删除后选中第一个
        selectedItemLiveData.postValue(currentSegmentItems.firstOrNull())
        segmentItemsLiveData.postValue(currentSegmentItems)
    }
}
