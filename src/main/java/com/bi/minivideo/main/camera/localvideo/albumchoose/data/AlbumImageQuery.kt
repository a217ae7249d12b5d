package com.bi.minivideo.main.camera.localvideo.albumchoose.data

import android.provider.MediaStore
import com.bi.minivideo.main.camera.localvideo.albumchoose.model.ImageBucket
import com.yy.mobile.config.BasicConfig
import io.reactivex.Maybe
import io.reactivex.Observable
import java.io.File

/**
 * Reads the pictures of the device's media store.
 */
object AlbumImageQuery {

    /**
     * The paths of the pictures that match selection/selectionArgs (a media store WHERE clause),
     * newest first when newestFirst; files no longer on disk are left out. Runs when subscribed.
     */
    @JvmStatic
    fun queryImagePaths(newestFirst: Boolean, selection: String?, selectionArgs: Array<String>?): Observable<List<String>> {
        return Observable.fromCallable {
            val paths = ArrayList<String>()
            val resolver = BasicConfig.getInstance().appContext.contentResolver
            val order = MediaStore.Images.Media.DATE_MODIFIED + if (newestFirst) " DESC" else " ASC"
            resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA),
                selection, selectionArgs, order
            )?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                while (column >= 0 && cursor.moveToNext()) {
                    val path = cursor.getString(column)
                    if (!path.isNullOrEmpty() && File(path).exists()) {
                        paths.add(path)
                    }
                }
            }
            paths as List<String>
        }
    }

    /**
     * The device's pictures grouped by folder (the album), newest first; runs when subscribed.
     */
    @JvmStatic
    fun loadImageBuckets(): Maybe<List<ImageBucket>> {
        return queryImagePaths(true, null, null).map { paths ->
            val buckets = LinkedHashMap<String, ArrayList<String>>()
            for (path in paths) {
                buckets.getOrPut(File(path).parentFile?.name ?: "") { ArrayList() }.add(path)
            }
            buckets.map { ImageBucket(it.key, it.value) }
        }.firstElement()
    }
}
