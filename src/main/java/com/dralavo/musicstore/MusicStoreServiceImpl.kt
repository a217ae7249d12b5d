/*
 * Registers the music store launcher service and opens the store screen from a fragment or an
 * activity for a result. Both overloads build the same launch option: the store's service and
 * business classes, a download cache folder, real clipping to the given length and a hidden upload
 * entry. The result intent is then decoded by parseResult.
 */
package com.dralavo.musicstore

import android.app.Activity
import android.content.Intent

import androidx.annotation.Keep
import androidx.fragment.app.Fragment

import com.bi.baseapi.music.service.IMusicStoreService
import com.yy.commonutil.util.AppCacheFileUtil
import com.bi.musicstore.music.MSLaunchOption
import com.bi.musicstore.music.MusicServiceImpl
import com.bi.musicstore.music.MusicStoreAPI

import java.io.File

import tv.athena.annotation.ServiceRegister
import tv.athena.util.RuntimeInfo

@Keep
@ServiceRegister(serviceInterface = IMusicStoreService::class)
class MusicStoreServiceImpl: IMusicStoreService {


    /**
     * Uses the TEMP cache folder from AppCacheFileUtil, or the app's cacheDir when that is null.
     * Downloads go into its "musicstore_download" subfolder, which this method does not create.
     */
    private fun getCacheDir(): File {

        val file = AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.TEMP) ?: RuntimeInfo.sAppContext.cacheDir
        return File(file, "musicstore_download")
    }

    /**
     * durationS is given in seconds and is set as the clip length, widened to Long.
     */
    override fun start(fragment: Fragment, durationS: Int, musicFormat: Array<String>?, requestCode: Int) {
        val option = MSLaunchOption()
        option.serviceApi = MusicServiceImpl::class.java
        option.bizApi = BizServiceImpl::class.java
        option.cacheDir = getCacheDir()
        option.needRealClip = true
        option.clipDurationS = durationS.toLong()
        option.showUploadEntry = false
        MusicStoreAPI.startActivityForResult(fragment, option, requestCode)
    }

    override fun start(activity: Activity, durationS: Int, musicFormat: Array<String>?, requestCode: Int) {
        val option = MSLaunchOption()
        option.serviceApi = MusicServiceImpl::class.java
        option.bizApi = BizServiceImpl::class.java
        option.cacheDir = getCacheDir()
        option.needRealClip = true
        option.clipDurationS = durationS.toLong()
        option.showUploadEntry = false
        MusicStoreAPI.startActivityForResult(activity, option, requestCode)
    }

    /**
     * Decodes the store screen's result through MusicStoreAPI and may return null.
     */
    override fun parseResult(resultCode: Int, data: Intent?): MusicStoreAPI.MSResultWrapper? {
        return MusicStoreAPI.parseActivityResult(resultCode, data)
    }
}
