/*
 * Builds the local music list from the device's MediaStore audio table on the IO dispatcher. Each
 * row becomes a MusicItem, and rows are kept only if they pass the duration, path, music flag,
 * existence, size and extension checks. Kept items are grouped by an index character in a TreeMap,
 * and the groups are joined into one list in a symbol, digit, a–z order. Cover paths come from a
 * separate album query for each track.
 */
package com.bi.musicstore.music.ui.repo

import android.app.Application
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.utils.ChineseCharToPinYin
import com.bi.musicstore.music.utils.MusicStoreUtils
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TreeMap
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import tv.athena.klog.api.KLog
import tv.athena.util.common.FileUtils

class MusicLocalRepository(private val appContext: Application) {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    private val MAX_SIZE = 100 * 1024 * 1024L //单位为字节

    /**
     * Reads the album_art column of the album's row. It returns null when there is no row or on
     * any exception.
     */
    private fun getAlbumArt(albumId: Int): String? {
        return try {
            var albumArt: String? = null
            val mUriAlbums = Uri.parse("content://media/external/audio/albums/$albumId")
            val projection = arrayOf("album_art")
            val cur = appContext.contentResolver.query(mUriAlbums, projection, null, null, null)
            if (cur != null && cur.count > 0 && cur.columnCount > 0) {
                cur.moveToNext()
                albumArt = cur.getString(0)
            }
            cur?.close()
            albumArt
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**获取字符串的拼音首字母(仅格式化中文)*/
    private fun getAlphabet(str: String): String {
        return ChineseCharToPinYin.getFirstLetter(str)
    }

    /**获取字符串的拼音首字母(格式化中英文)*/
    private fun getIndex(name: String?): Char {
        // Chinese first characters map to their pinyin first letter, Latin letters are lowercased
        // ("Beat" → 'b'), digits stay as they are, and anything else becomes '&'. Because '&'
        // sorts below '0' and digits sort below 'a', the TreeMap puts symbol titles first.
        if (name.isNullOrEmpty()) {
            return '&'
        }
        var index = '&'
        val c = name.substring(0, 1)
        if (c.matches("[\\u4e00-\\u9fa5]+".toRegex())) {
            index = getAlphabet(c)[0]
        } else if (Character.isLetter(c[0])) {
            index = Character.toLowerCase(c[0])
        } else if (Character.isDigit(c[0])) {
            index = c[0]
        }
        return index
    }

    private fun musicFilter(filepath: String?): Boolean {
        // Rejects empty paths, files over MAX_SIZE, and extensions other than mp3, wav and aac,
        // matched without regard to case. The caller checks that the file exists separately.
        if (filepath.isNullOrEmpty()) return false
        //不能太大了
        val file = File(filepath)
        if (file.length() > MAX_SIZE) return false
        val fileEndPattern = filepath.lowercase(Locale.US)
        return (fileEndPattern.endsWith(".mp3") || fileEndPattern.endsWith(".wav") || fileEndPattern.endsWith(
            ".aac"))
    }

    suspend fun queryLocalMusic(minDurationMs: Long, maxDurationMs: Long): List<MusicItem> {
        return withContext(Dispatchers.IO) {
            // 需求:① 时长过长过短的都不要 ② 显示a-z列表
            //只保留mp3、wav、aac格式 ,且文件大小不超过100M
            val cursor = try {
                // Rows come sorted by title. A failed query becomes a null cursor, which gives an
                // empty list.
                appContext.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, "title asc")
            } catch (e: Throwable) {
                null
            }
            if (cursor == null) {
                KLog.e("LocalMusicRepository", "queryLocalMusic failed. cursor is null");
                return@withContext arrayListOf<MusicItem>()
            }
            val model = Build.MODEL
            val groups = TreeMap<Char, MutableSet<MusicItem>>()
            while (cursor.moveToNext()) {
                val musicItem = MusicItem()
                musicItem.musicPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))
                val duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
                //音乐商城目录下的音乐屏蔽掉
                if (musicItem.musicPath?.contains(MusicStoreUtils.musicStoreDir) == true){
                    continue
                }
                // Both bounds are inclusive, and the duration is then truncated to whole seconds:
                // 185,900 ms becomes 185.
                if (duration < minDurationMs) continue
                if (duration > maxDurationMs) continue
                musicItem.musicDuration = duration / 1000 //musicItem.musicDuration 单位为秒
                musicItem.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                musicItem.name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.TITLE))
                musicItem.singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                musicItem.musicSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)).toInt()
                musicItem.isLocalMusic = 1
                val albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                val coverImgPathStr = getAlbumArt(albumId)
                musicItem.imgUrl = if (coverImgPathStr.isNullOrEmpty()) null else "file://$coverImgPathStr"
                val isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC))
                // The MediaStore music flag is required, except on devices whose model string is
                // "M5 Note".
                if ((isMusic != 0 || "M5 Note" == model) && FileUtils.isFileExists(musicItem.musicPath) && musicFilter(musicItem.musicPath)) {
                    val keyChar = getIndex(musicItem.name)
                    //已有key，直接添加
                    if (groups[keyChar] != null) {
                        groups[keyChar]?.add(musicItem)
                    }
                    //新key，创建分组
                    else {
                        val items = LinkedHashSet<MusicItem>()
                        items.add(musicItem)
                        groups[keyChar] = items
                    }
                }
            }
            cursor.close()
            //分好组的item分别添加到list内
            val list = ArrayList<MusicItem>()
            // TreeMap values come in ascending key order, so the groups are joined as '&', then
            // digits, then a–z.
            for (group in groups.values) {
                list.addAll(group)
            }
            list
        }
    }
}
