/*
 * The emitted value is ignored. Each call tells the listener that the local file is missing, using
 * an empty path when none was given.
 */
package com.duowan.bi.utils

import com.dralavo.commonutil.fileloader.IDownloadListener
import io.reactivex.functions.Consumer

internal class MissingFileNotifier(private val listener: IDownloadListener?, private val path: String?) : Consumer<Int> {
    override fun accept(integer: Int) {
        listener?.onLoadingFailed(path ?: "", "上传的本地文件不存在")
    }
}
