package com.duowan.bi.biz.tool.davinci

import android.app.Activity
import android.content.Intent

import androidx.fragment.app.Fragment

import com.duowan.bi.biz.tool.MagicPicVenusChecker
import com.dralavo.davinci.ImageSelectorLoader
import com.dralavo.commonutil.util.ToastUtil
import com.dralavo.davinci.ImagePicker
import com.yy.bimodule.resourceselector.resource.OutputFormats
import com.yy.bimodule.resourceselector.resource.ResourceImageCropActivity
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI
import com.yy.bimodule.resourceselector.resource.filter.FileTypeDisplayFilter

import tv.athena.klog.api.KLog

/**
 * Implements ImagePicker on top of ResourceSelectorAPI. Every picker launch first waits for the
 * venus models to load.
 */
internal class DavinciImagePicker : ImagePicker {

    private val logTag = "ImagePickerImpl"
    /**
     * Models checked by MagicPicVenusChecker before any picker opens.
     */
    private val venusModels = arrayOf("segment", "head")

    override fun parseImagePickerResult(requestCode: Int, resultCode: Int, data: Intent?): String? {
        // Only the first selected resource's path is returned. The result is null when the
        // selector yields nothing.
        return ResourceSelectorAPI.obtainResult(resultCode, data)?.firstOrNull()?.path
    }

    override fun startCropImageForResult(fragment: Fragment, path: String, requestCode: Int) {
        //设置截图 参数
        ResourceImageCropActivity.CropOption().apply {
            //设置输出格式
            outputFormat = OutputFormats.Mapper.fromType(1)
        }
        // Crops an existing image from path, with the camera disabled.
        ResourceSelectorAPI.withFragment(fragment)
            .setLoader(ImageSelectorLoader::class.java)
            .setResourceType(1)
            .setCameraEnabled(false)
            .setCrop(true)
            .setSpanCount(4)
            .setImagePath(path)
            .setRequestCode(requestCode)
            .startCrop()
    }

    override fun startImagePickerForResult(
        fragment: Fragment,
        flags: Int,
        returnOriginEnable: Boolean,
        maxPicCount: Int,
        autoCrop: Boolean,
        aspectRatio: Float,
        selectTag: String?,
        requestCode: Int
    ) {
        // The picker only starts in onSuccess. On failure the message is shown and logged, and no
        // picker opens for requestCode.
        MagicPicVenusChecker(fragment.activity, venusModels).ensureModelsLoaded(object : MagicPicVenusChecker.VenusPrepareListener{
            override fun onFail(msg: String?) {
                ToastUtil.show(msg)
                // The "(1)" prefix tells this overload's failures apart from "(2)" and "(3)".
                KLog.e(logTag, "(1) $msg" )
            }

            override fun onSuccess() {
                // Up to maxPicCount images only when returnOriginEnable is set, otherwise exactly
                // 1.
                ResourceSelectorAPI.withFragment(fragment)
                    .setLoader(ImageSelectorLoader::class.java)
                    .setResourceType(1)
                    .setCrop(autoCrop)
                    .setSpanCount(4)
                    .setMaxNumber(if (returnOriginEnable) maxPicCount else 1)
                    .setSelectTag(selectTag)
                    .setPreviewEnabled(true)
                    .setRequestCode(requestCode).apply {
                        // flag 4 hides gif files
                        if (flags and 4 != 0) {
                            setDisplayFilters(FileTypeDisplayFilter(2, "gif"))
                        }
                    }
                    .start()
            }

        })

    }

    override fun startImagePickerForResult(
        fragment: Fragment,
        flags: Int,
        returnOriginEnable: Boolean,
        maxPicCount: Int,
        autoCrop: Boolean,
        aspectRatio: Float,
        requestCode: Int
    ) {
        // Same flow as the overload above, without a select tag.
        MagicPicVenusChecker(fragment.activity, venusModels).ensureModelsLoaded(object : MagicPicVenusChecker.VenusPrepareListener{
            override fun onFail(msg: String?) {
                ToastUtil.show(msg)
                KLog.e(logTag, "(2) $msg" )
            }

            override fun onSuccess() {
                ResourceSelectorAPI.withFragment(fragment)
                    .setLoader(ImageSelectorLoader::class.java)
                    .setResourceType(1)
                    .setCrop(autoCrop)
                    .setSpanCount(4)
                    .setMaxNumber(if (returnOriginEnable) maxPicCount else 1)
                    .setPreviewEnabled(true)
                    .setRequestCode(requestCode).apply {
                        // Only bit 4 of flags is read. Any other bit has no effect here.
                        if (flags and 4 != 0) {
                            setDisplayFilters(FileTypeDisplayFilter(2, "gif"))
                        }
                    }.start()
            }

        })
    }

    override fun startImagePickerForResult(
        activity: Activity,
        flags: Int,
        returnOriginEnable: Boolean,
        maxPicCount: Int,
        autoCrop: Boolean,
        aspectRatio: Float,
        requestCode: Int
    ) {
        // Activity variant, started with withActivity instead of a fragment.
        MagicPicVenusChecker(activity, venusModels).ensureModelsLoaded(object : MagicPicVenusChecker.VenusPrepareListener{
            override fun onFail(msg: String?) {
                ToastUtil.show(msg)
                KLog.e(logTag, "(3) $msg" )
            }

            override fun onSuccess() {
                ResourceSelectorAPI.withActivity(activity)
                    .setLoader(ImageSelectorLoader::class.java)
                    .setResourceType(1)
                    .setCrop(autoCrop)
                    .setSpanCount(4)
                    .setMaxNumber(if (returnOriginEnable) maxPicCount else 1)
                    .setPreviewEnabled(true)
                    .setRequestCode(requestCode).apply {
                        if (flags and 4 != 0) {
                            setDisplayFilters(FileTypeDisplayFilter(2, "gif"))
                        }
                    }.start()
            }

        })
    }
}
