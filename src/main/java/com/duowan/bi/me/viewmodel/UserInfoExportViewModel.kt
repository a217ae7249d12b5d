/*
 * Runs a personal-info export in two stages. requestExport fetches a download URL over the network
 * only, and export routes that URL to onDownloadProgress, which shows a loading text and moves the
 * work to a background task. saveToDocuments downloads the file into a temp cache, copies it into
 * Documents/BiuDoc under a timestamp name and deletes the temp copy. On success it posts the
 * DownloadResult to resultLiveData, and the loading view is dismissed on the UI thread in every
 * case.
 */
package com.duowan.bi.me.viewmodel

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.duowan.bi.BaseActivity
import com.duowan.bi.entity.DownloadResult
import com.duowan.bi.net.ProtoRequest
import com.duowan.bi.net.ResultCallBack
import com.duowan.bi.proto.ProtoUserInfoExport
import com.duowan.bi.utils.CommonUtils
import com.duowan.bi.utils.FileUtils
import com.duowan.bi.view.ToastUtil
import com.funbox.lang.utils.TaskExecutor
import com.funbox.lang.wup.CachePolicy
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class UserInfoExportViewModel : ViewModel() {

    /**
     * Yields a 14-digit year-to-second stamp that becomes the saved file's base name.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
    /**
     * Only successful saves are ever posted here.
     */
    private val resultLiveData = MutableLiveData<DownloadResult>()

    /**
     * requestExport sends code 1 with a URL or code 0 with an error text; any code other than 1
     * does nothing here, since the error toast has already been shown.
     */
    private fun onDownloadProgress(context: Context, viewModel: UserInfoExportViewModel, result: Int, path: String?) {
        if (result == 1) {
            (context as? BaseActivity)?.showLoadingText("信息导出中..")
            TaskExecutor.execute(Runnable {
                saveToDocuments(context, path, viewModel)
            })
        }
    }

    private fun saveToDocuments(context: Context, path: String?, viewModel: UserInfoExportViewModel) {
        // Downloaded into the temp cache under the link's file name, then copied to Documents.
        val name = Uri.parse(path ?: "").lastPathSegment ?: "user_info.xlsx"
        val dest = File(CommonUtils.getCacheDir(CommonUtils.CacheFileType.TEMP), name)
        // execute returns the finished result, blocking this worker thread for the whole download.
        val result = FileUtils.createDownloadTask(context, path, dest.absolutePath, null).execute()
        var success = false
        if (result.res) {
            if (result.file != null && result.file.exists()) {
                val doc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                if (doc != null && doc.exists()) {
                    val file = File(doc, "BiuDoc")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    val formatName = viewModel.dateFormat.format(System.currentTimeMillis())
                    val originName = result.file.name
                    // The extension comes from the downloaded name, so info.xlsx saves as the
                    // timestamp followed by .xlsx.
                    val newFile = File(file, "$formatName${viewModel.getFileExtension(originName)}")
                    success = FileUtils.copyFile(result.file, newFile)
                    // The temp copy is deleted whether or not the copy succeeded.
                    result.file.delete()
                    if (!success) {
                        ToastUtil.showError("保存失败，请检查是否有SD卡")
                    } else {
                        ToastUtil.showSuccess("已保存到本地")
                        // The result is repointed at the Documents copy before posting, and
                        // postValue is used because this runs off the main thread.
                        result.file = newFile
                        viewModel.resultLiveData.postValue(result)
                    }
                } else {
                    ToastUtil.showError("保存失败，请检查是否有SD卡")
                }
            } else {
                ToastUtil.showError("保存文件失败")
            }
        } else {
            ToastUtil.showError("保存文件失败")
        }
        // This is reached after every branch above, so the loading view is cleared on failure too;
        // it is posted to the UI thread because this method runs on a TaskExecutor worker.
        TaskExecutor.runOnUiThread(Runnable {
            dismissProgress(context)
        })
    }

    private fun dismissProgress(context: Context) {
        if (context is BaseActivity) {
            context.dismissLoading()
        }
    }

    fun requestExport(callBack: ResultCallBack?) {
        ProtoRequest.create(hashCode(), ProtoUserInfoExport())
            .execute(CachePolicy.ONLY_NET) { response ->
                val result = response.getResponse(ProtoUserInfoExport::class.java)
                // A null response or an empty URL takes the failure branch with code 0. Exceptions
                // thrown by the callback are caught and printed only on the success path.
                if (result != null && !TextUtils.isEmpty(result.url)) {
                    try {
                        callBack?.onResponse(1, result.url)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    callBack?.onResponse(0, "获用户个人信息失败")
                    ToastUtil.showError("获用户个人信息失败")
                }
            }
    }

    // Falls back to ".xlsx" when the name has no usable extension.
    fun getFileExtension(path: String): String? {
        var extension = ".xlsx"
        if (!TextUtils.isEmpty(path)) {
            // The first dot is used, so a.tar.gz gives .tar.gz. A leading dot (index 0) or a
            // trailing one (as in xlsx.) falls back to .xlsx.
            val index = path.indexOf(".")
            if (index > 0 && index < path.length - 1) {
                extension = path.substring(index)
                return extension
            }
        }
        return extension
    }

    fun export(context: Context) {
        // Captured so the lambda can pass this ViewModel on to onDownloadProgress.
        val viewModel = this
        requestExport { result, path ->
            onDownloadProgress(context, viewModel, result, path)
        }
    }

    fun getResultLiveData(): MutableLiveData<DownloadResult> {
        return resultLiveData
    }
}
