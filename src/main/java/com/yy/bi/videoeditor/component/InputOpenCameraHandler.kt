/*
 * Copies camera captures into the template's resource folder, one per multiCameraInfo entry,
 * pairing each entry with videoList2 by index. A jpg source whose png target has needAlpha set is
 * redrawn with near-white pixels turned transparent. Other sources are copied byte for byte. A
 * failed copy is reported through listener.onError and stops the chain. Otherwise handleOrNext
 * runs once every entry is done. converter and mainHandler are public so ImageToVideoListener can
 * release the converter and post back to the main thread.
 */
package com.yy.bi.videoeditor.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.VideoEditException
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.util.FFmpegHelper
import com.yy.bi.videoeditor.utils.FileUtils2
import tv.athena.klog.api.KLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class InputOpenCameraHandler(private val context: Context, private val resourcePath: String) : InputComponentHandler<InputOpenCameraComponent>() {

  var converter: FFmpegHelper? = null
  /**
   * Bound to the main looper, so work posted through it runs on the UI thread.
   */
  val mainHandler = Handler(Looper.getMainLooper())

  override fun handleBySelf(inputComponent: InputOpenCameraComponent, listener: OnHandleListener) {
    val inputBean = inputComponent.inputBean
    val videoList = inputComponent.videoList2
    // With no captured sources, nothing is written and the chain simply continues.
    if (videoList.isEmpty()) {
      handleOrNext(inputComponent, listener)
    } else {

      val multiCameraInfo = inputComponent.inputBean.multiCameraInfo

      multiCameraInfo?.forEachIndexed { index, item ->
        val outFile = File(VideoEditOptions.getResAbsolutePath(resourcePath, item.outputPath)) //输出的文件名称
        // The target path is prepared for every entry, even one with no source.
        FileUtils2.prepareFile(outFile)

        // Entries beyond the end of videoList2 get no source and are simply skipped.
        val videoPath = videoList.getOrNull(index)
        if (videoPath != null && videoPath != "") {
          val sourceFile = File(videoPath)

          if (isJpgToPngPair(sourceFile, outFile) && item.needAlpha) {
            // convert jpg -> png
            convertJpgToPng(sourceFile, outFile)
          } else {
            // 直接copy视频
            if (!copyVideoFile(inputComponent, listener, inputBean, sourceFile, outFile)) return
          }
        }
      }
      handleOrNext(inputComponent, listener)
    }
  }

  private fun convertJpgToPng(sourceFile: File, outFile: File) {
    val opt = BitmapFactory.Options()
    val src = BitmapFactory.decodeFile(sourceFile.absolutePath, opt)

    if (src == null) {
      // 强行输出
      FileUtils2.copyFile(sourceFile, outFile)
      return
    }

    // A new ARGB_8888 bitmap starts fully transparent, so skipping setPixel leaves a pixel clear.
    // Any pixel with red, green and blue all above 240, such as (250,245,241), ends up
    // transparent.
    val dst = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)

    for (i in 0 until dst.width) {
      for (j in 0 until dst.height) {
        val pixel = src.getPixel(i, j)
        val red = Color.red(pixel)
        val green = Color.green(pixel)
        val blue = Color.blue(pixel)
        if (red > 240 && green > 240 && blue > 240) {
          // 使用透明，
        } else {
          dst.setPixel(i, j, pixel)
        }
      }
    }

    var os: OutputStream? = null
    try {
      os = FileOutputStream(outFile)
      dst.compress(Bitmap.CompressFormat.PNG, 100, os)
    } catch (e: Exception) {

      // If the PNG write fails, the original jpg bytes are copied to the png path as a fallback.
      try {
        FileUtils2.copyFile(sourceFile, outFile)
      } catch (e2: Exception) {
      }

      KLog.error("InputOpenCameraHandler", "jpg2Png fail", e)
    } finally {
      os?.close()
    }
  }

  /**
   * Returns true on success. On failure it reports to the listener with suffix (1) for a missing
   * file, (2) for another IO error or (3) for anything else, and returns false.
   */
  private fun copyVideoFile(inputComponent: InputOpenCameraComponent, listener: OnHandleListener, inputBean: InputBean, vpath: File, outFile: File): Boolean {
    try {
      FileUtils2.copyFile(vpath, outFile)
      return true
    } catch (e1: FileNotFoundException) {
      listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_editor_copy_video_fail) + "(1)", e1))
    } catch (e2: IOException) {
      listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_editor_copy_video_fail) + "(2)", e2))
    } catch (e: Exception) {
      listener.onError(inputComponent, VideoEditException(context.getString(R.string.video_editor_copy_video_fail) + "(3)", e))
    }
    return false
  }

  /**
   * 判断格式是否完全是jpg, png
   * @param sourceFile sourceFile
   * @param outFile outFile
   */
  private fun isJpgToPngPair(sourceFile: File, outFile: File): Boolean {
    return getFileExtension(sourceFile.name).equals("jpg", true)
        && getFileExtension(outFile.name).equals("png", true)
  }

  /**
   * Returns everything after the first dot, so a.b.jpg gives b.jpg and fails the jpg check; a name
   * with no dot or only a leading dot gives null.
   */
  fun getFileExtension(fileName: String): String? {
    val index = fileName.indexOf(".")
    return if (index > 0) {
      fileName.substring(index + 1)
    } else {
      null
    }
  }

}
