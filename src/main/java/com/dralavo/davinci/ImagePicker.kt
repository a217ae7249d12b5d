/*
 * Declares the image picking and cropping that the editor asks of the host app, each started from
 * an Activity or Fragment with a request code. The host later passes the request code, result code
 * and Intent from onActivityResult to parseImagePickerResult, which returns a String or null.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

interface ImagePicker {

    companion object

    fun startImagePickerForResult(activity: Activity, imageType: Int, multi: Boolean,
                                  minMultiCount: Int, isAutoAspect: Boolean, aspectRatio: Float, requestCode: Int)

    fun startImagePickerForResult(fragment: Fragment, imageType: Int, multi: Boolean,
                                  minMultiCount: Int, isAutoAspect: Boolean, aspectRatio: Float, requestCode: Int)

    fun startImagePickerForResult(fragment: Fragment, imageType: Int, multi: Boolean,
                                  minMultiCount: Int, isAutoAspect: Boolean, aspectRatio: Float, selectTip: String?, requestCode: Int)

    fun startCropImageForResult(fragment: Fragment, path: String, requestCode: Int)

    fun parseImagePickerResult(requestCode: Int, resultCode: Int, data: Intent?): String?
}
