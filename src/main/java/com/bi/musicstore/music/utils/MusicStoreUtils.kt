/*
 * Gathers helpers for the music store: duration text, storage paths under one root directory,
 * keyword highlighting and a fast-click check. Paths start from musicStoreDir, which getRootDir
 * extends with a subfolder and getDownloadDir extends with a file. getCropOutputPath uses that
 * chain for a fixed clip file. The click check keeps one timestamp in this singleton, so every
 * caller shares it.
 */
package com.bi.musicstore.music.utils

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import tv.athena.util.FP
import tv.athena.util.RuntimeInfo

/**
 * desc   :配乐对外提供的接口
 */

object MusicStoreUtils {
    private val appContext: Context = RuntimeInfo.sAppContext

    @JvmStatic
    fun formatTimeText(timeS: Long): String {
        val minute = timeS / 60
        // The seconds part is the remainder after whole minutes: 125 gives minute 2 and 125 % 120
        // = 5, and a value under 60 is used as is.
        val second = if (minute > 0) timeS % (60 * minute) else timeS
        return appContext.getString(R.string.music_store_duration, minute, second)
    }
    /**
     * 下载文件的路径
     */
    @Throws(IOException::class)
    @JvmStatic
    fun getDownloadDir(dirName: String, fileName: String): String {
        //避免dirName为空的情况
        val downloadSubPath = if (FP.empty(dirName)) "download" else dirName
        // The directory is created first so createNewFile has a parent (a name with folders
        // gets them too); an existing file is reused, not truncated.
        val rootPath = getRootDir(downloadSubPath)
        val file = File("${rootPath}${File.separator}${fileName}")
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            file.createNewFile()
        }
        return file.absolutePath
    }

    @JvmStatic
    val musicStoreDir: String
        get() {
            var file = try {
                // Any exception while reading the configured cache directory is treated like a
                // missing one.
                MSServices.launchOption.cacheDir
            } catch (e: Exception) {
                null
            }
            //拿不到配置的缓存目录时，使用内部存储目录
            if (file == null) {
                file = appContext.getDir("musicstore", Context.MODE_PRIVATE)
            }
            return file!!.absolutePath
        }

    private fun getRootDir(subDir: String): String {
        var rootDir: String = musicStoreDir //根目录
        if (!FP.empty(subDir)) {
            rootDir = rootDir + File.separator +  subDir
        }
        val file = File(rootDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return rootDir
    }

    /**
     * 选中的片段保存的path
     */
    fun getCropOutputPath(): String {
        return try {
            getDownloadDir("musicstore", "template_clip.wav")
        } catch (e: IOException) {
            e.printStackTrace()
            // On failure only a path in the app cache directory is returned; that file is not
            // created here.
            File(RuntimeInfo.sAppContext.cacheDir, "template_clip.wav").absolutePath
        }
    }


    fun getHighlightText(text: String?, keyword: String?, color: Int): SpannableString? {
        val s = if (TextUtils.isEmpty(text)) "" else text
        val spannableString = SpannableString(s)
        try {
            // The keyword is compiled as a case-insensitive regular expression; a null keyword or
            // an invalid pattern lands in the catch, and the text comes back without highlighting.
            val sp = Pattern.compile(keyword!!, Pattern.CASE_INSENSITIVE)
            val m = sp.matcher(spannableString)
            while (m.find()) {
                val highlightWordStart = m.start()
                val highlightWordEnd = m.end()

                //设置高亮颜色
                spannableString.setSpan(
                        ForegroundColorSpan(color), highlightWordStart, highlightWordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return spannableString
    }

    private var lastFastClickTime = 0L
        get() = field


    fun isFastClick(): Boolean {
        return isFastClick(500)
    }

    fun isFastClick(minClickElapsedTime: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        // The timestamp is updated on every call, even on one that returns true, so a steady
        // stream of quick clicks stays fast.
        val elapsedTime = currentTime - lastFastClickTime
        lastFastClickTime = currentTime
        // With 500 ms, calls at 1000 and 1300 give a gap of 300 and return true; the first call, a
        // zero gap or a backwards clock returns false.
        if (elapsedTime in 1..(minClickElapsedTime - 1)) return true
        return false
    }


    fun getHighlightText(text: String?, keyword: String?): SpannableString? {
        return getHighlightText(text, keyword, Color.parseColor("#FFFFBC00"))
    }



}
