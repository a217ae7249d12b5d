/*
 * Resolves the editor's cache folder and the paths derived from it. getCacheDir prefers a cacheDir
 * set in the DavinciComponents option; otherwise it picks the app's internal or external cache
 * directory, appends davinci_editor and creates missing levels before returning the path as a
 * string. getResultFilePath and getSegmentCacheDir build their paths on that string.
 */
package com.dralavo.davinci.util

import android.content.Context
import android.os.Environment
import com.dralavo.davinci.editor.DavinciComponents
import java.io.File

class DavinciCachePaths {
    companion object {

        fun getCacheDir(context: Context?): String {
            val option = DavinciComponents.Provider.getOption()
            // An option cacheDir is returned unchanged, with no directory created for it.
            return if (option?.cacheDir != null) {
                // 外接
                DavinciComponents.Provider.getOption()?.cacheDir!!
            } else {
                // Internal storage is used only when external storage is both unmounted and
                // removable; every other state picks the external cache directory.
                if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED && Environment.isExternalStorageRemovable()) {
                    // 存在内部存储
                    context?.cacheDir?.let {
                        if (!it.exists()) {
                            it.mkdir()
                        }
                    }
                    ("${context?.cacheDir}" + File.separator + "davinci_editor")
                       .run {
                            val cacheDirFile = File(this)
                            if (!cacheDirFile.exists()) {
                                // mkdir creates only this last level, which works because the
                                // parent cache directory was ensured just above.
                                cacheDirFile.mkdir()
                            }
                            "${context?.cacheDir}" + File.separator + "davinci_editor"
                        }
                } else {
                    // 存在外置存储缓存路径
                    context?.externalCacheDir?.let {
                        if (!it.exists()) {
                            it.mkdir()
                        }
                    }
                    ("${context?.externalCacheDir}" + File.separator + "davinci_editor")
                       .run {
                            val cacheDirFile = File(this)
                            if (!cacheDirFile.exists()) {
                                cacheDirFile.mkdir()
                            }
                            "${context?.externalCacheDir}" + File.separator + "davinci_editor"
                        }
                }
            }
        }

        fun getResultFilePath(context: Context): String {
            val cacheDir = getCacheDir(context)
            // Each call names a new file by millisecond timestamp but does not create it; two
            // calls in the same millisecond give the same path.
            return cacheDir + File.separator + "de_result_${System.currentTimeMillis()}.png"
        }

        fun getSegmentCacheDir(context: Context): String {
            // Only the path is built; segment_cache itself is not created here.
            return "${getCacheDir(context)}${File.separator}segment_cache"
        }
    }

}
