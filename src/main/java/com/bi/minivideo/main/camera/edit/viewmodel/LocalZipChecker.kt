/*
 * Before a download, checks whether an item below state 3 already has its zip on disk with the
 * expected md5. A match marks it downloaded at 100 percent, so downloadEffect skips the download
 * and goes on to unzip it; a mismatch deletes the file. Items at state 3 or above, debug ones
 * included, are left as they are.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.yy.mobile.util.MD5Utils
import com.yy.mobile.util.log.MLog
import io.reactivex.functions.Consumer
import java.io.File

internal object LocalZipChecker : Consumer<LocalEffectItem> {
    override fun accept(item: LocalEffectItem) {
        val zipFile = File(item.zipPath)
        if (item.state < 3 && zipFile.exists()) {
            val zipMd5 = MD5Utils.fileMd5(zipFile)
            // A null or empty md5 never matches a computed hash here, so such a file is deleted.
            if (zipMd5 == item.info.md5) {
                item.state = 3
                item.downloadPercent = 100
                item.zipPath = zipFile.path
                MLog.info(EffectBrushViewModel.TAG, "prepareLocalEffect , Local zip is valid! Skip download! MD5 %s", item.info.md5)
            } else {
                MLog.info(EffectBrushViewModel.TAG, "zip file md5 not match %s FileLength: %s ", zipMd5, zipFile.length())
                zipFile.delete()//删除这个有问题的压缩文件
            }
        } else {
            MLog.info(EffectBrushViewModel.TAG, "zip file %s Not exists ", zipFile.name)
        }
    }
}
