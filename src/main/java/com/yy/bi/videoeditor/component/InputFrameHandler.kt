/*
 * Replaces a template's sequence-frame images with the user's picks and, depending on
 * frameCfg.venus, also writes a mask image beside each frame. handleBySelf checks the selection
 * and frame config, then runs one of two workers on a TaskExecutor thread. handleImageFrames
 * spreads the selected files across the frame paths, while handleVideoFile copies one file to a
 * temp png and passes it to replaceFrameImages. processBitmapByType makes the masks and
 * createMaskFile names them. The workers report back through notifyResult, which posts
 * handleOrNext to the UI thread.
 */
package com.yy.bi.videoeditor.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.dralavo.commonutil.thread.TaskExecutor
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.SequenceFrameCfg
import com.yy.bi.videoeditor.services.VeServices
import tv.athena.klog.api.KLog
import tv.athena.util.common.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

class InputFrameHandler(ctx: Context, inputResPath: String) : InputComponentHandler<InputFrameComponent>() {

  private val logTag = "InputFrameHandler"

  /**
   * Used after success and on the early exits alike; nothing in this class calls listener.onError,
   * so failures surface only as a skipped or partial replacement.
   */
  private fun notifyResult(component: InputFrameComponent, listener: OnHandleListener?) {
    TaskExecutor.runOnUiThread(Runnable { handleOrNext(component, listener) })
  }

  override fun handleBySelf(inputComponent: InputFrameComponent, listener: OnHandleListener?) {
    // selectData counts only when it is a List; null, any other type or an empty list goes
    // straight to notifyResult.
    val data = inputComponent.inputBean?.selectData
    val pathList = if (data is List<*>) {
      data as List<String>
    } else {
      null
    }

    if (pathList == null || pathList.isEmpty()) {
      notifyResult(inputComponent, listener)
      return
    }

    val selectedPath = pathList[0]
    if (selectedPath.isBlank()) {
      notifyResult(inputComponent, listener)
      return
    }

    val frameCfg = inputComponent.inputBean?.sequenceFrameCfg
    if (frameCfg == null) {
      notifyResult(inputComponent, listener)
      return
    }

    // Only the first path decides the branch below, but the resource list decides which files are
    // actually processed.
    val selectedResources = inputComponent.getSelectedResources()
    if (selectedResources.isNullOrEmpty()) {
      notifyResult(inputComponent, listener)
      return
    }

    // A first path ending in .mp4 (any case) sends every selected resource path to
    // handleImageFrames; anything else sends only the first resource's path to handleVideoFile,
    // both off the UI thread.
    if (isMp4(selectedPath)) {
      val selectedList = mutableListOf<String>()
      for (uriRes in selectedResources) {
        // Resources whose uri has no path are dropped, so selectedList can be shorter than
        // selectedResources.
        uriRes.uri.path?.let { selectedList.add(it) }
      }

      TaskExecutor.execute(Runnable { handleImageFrames(inputComponent, frameCfg, selectedList, listener) })
    } else {
      TaskExecutor.execute(Runnable {
        selectedResources[0].uri?.path?.let {
          handleVideoFile(it, inputComponent, frameCfg, listener)
        }
      })
    }
  }

  /**
   * 将选择的文件输出为临时png图片，再替换顺序帧配置中的图片
   * @param videoPath videoPath
   * @param component component
   * @param frameCfg frameCfg
   * @param listener listener
   */
  private fun handleVideoFile(videoPath: String, component: InputFrameComponent, frameCfg: SequenceFrameCfg, listener: OnHandleListener?) {
    // The temp png lives under inputResourcePath; see createTempImageFile for how its name is
    // built.
    val tmp = createTempImageFile(videoPath, component)
    if (tmp == null) {
      return
    }

    val deleteTmp = tmp.absolutePath
    // 先输出到临时png文件
    val ok = FileUtils.copy(videoPath, deleteTmp)
    if (!ok) {
      notifyResult(component, listener)
      return
    }

    // Exceptions from replaceFrameImages are only printed, and the chain still continues.
    try {
      // 替换对应的图片
      replaceFrameImages(tmp, component, frameCfg)

      notifyResult(component, listener)
    } catch (e: Exception) {
      e.printStackTrace()
      notifyResult(component, listener)
    }
  }

  /**
   * 直接将选择的顺序帧图片覆盖到对应的顺序帧配置目录
   * @param component component
   * @param frameCfg frameCfg
   * @param sourceList sourceList
   * @param listener listener
   */
  private fun handleImageFrames(component: InputFrameComponent, frameCfg: SequenceFrameCfg, sourceList: List<String>, listener: OnHandleListener?) {
    val framePathList = frameCfg.framePathList
    if (framePathList == null || framePathList.isEmpty()) {
      notifyResult(component, listener)
      return
    }

    // With venus -1 the frames get plain file copies further down; any other value decodes each
    // source, re-encodes it into the frame and also writes a mask.
    if (frameCfg.venus != -1) {
      val videoCount = framePathList.size
      val imageCount = sourceList.count()
      // Sources are reused in a cycle: with 5 frame paths and 2 selected files, frames 0..4 take
      // files 0,1,0,1,0. sourceList must be non-empty for the modulo.
      for (i in 0 until videoCount) {
        // 获取到需要copy到的目标文件路径
        val dstItem = framePathList[i]
        val selectedFile = sourceList[i % imageCount]
        // An empty target ends the whole run at once; frames written earlier stay replaced.
        if (dstItem.isEmpty()) {
          notifyResult(component, listener)
          return
        }

        KLog.error(logTag, "src:$selectedFile,dst:$dstItem")

        // The source is read through the fragment's activity content resolver; with no attached
        // activity the stream is null and the run ends with notifyResult.
        val inputStream = component.fragment.activity?.contentResolver?.openInputStream(Uri.fromFile(File(selectedFile)))
        if (inputStream == null) {
          notifyResult(component, listener)
          return
        }
        val bitmap = BitmapFactory.decodeStream(inputStream)
        // break rather than return, so the notifyResult after the loop still runs.
        if (bitmap == null) {
          closeQuietly(inputStream)
          break
        }
        val destPath = VideoEditOptions.getResAbsolutePath(component.inputResourcePath, dstItem)
        val fos = FileOutputStream(destPath)
        // The target's extension picks the format: .png targets get PNG, all others JPEG, both at
        // quality 100.
        if (dstItem.endsWith(".png")) {
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } else {
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        }
        try {
          fos.flush()
          fos.close()
        } catch (e: Exception) {
          e.printStackTrace()
        }

        // 抠图
        val maskBitmap = processBitmapByType(frameCfg.venus, bitmap)
        // The source bitmap is recycled right after masking and must not be used past this point.
        if (!bitmap.isRecycled) {
          bitmap.recycle()
        }

        // Types outside 1 to 4 give no mask, so the loop stops after the first frame has been
        // written.
        if (maskBitmap == null) {
          closeQuietly(inputStream)
          break
        }

        // The mask sits beside its frame, resolved through getResAbsolutePath the same way:
        // dir/f01.png gives dir/f01_mask.png.
        val tmpMaskFile = createMaskFile(File(dstItem))
        val dstMaskPath = VideoEditOptions.getResAbsolutePath(component.inputResourcePath, tmpMaskFile.absolutePath)
        val dstMaskFos = FileOutputStream(dstMaskPath)
        maskBitmap.compress(Bitmap.CompressFormat.PNG, 100, dstMaskFos)
        try {
          inputStream.close()
          dstMaskFos.close()
          inputStream.close()
        } catch (e: Exception) {
          e.printStackTrace()
        }
        if (!maskBitmap.isRecycled) {
          maskBitmap.recycle()
        }
      }
      notifyResult(component, listener)
      return
    }

    // 能过到这里说明是直接替换视频帧序
    val videoCount = framePathList.size
    val imageCount = sourceList.count()
    // The same cyclic index as above; empty source entries leave the frame untouched, and copy
    // results are not checked.
    for (i in 0 until videoCount) {
      // 获取到需要copy到的目标文件路径
      val destVideoItem: String = framePathList[i]
      val selectedImageItem: String = sourceList[i % imageCount]

      val destPath = VideoEditOptions.getResAbsolutePath(component.inputResourcePath, destVideoItem)

      if (selectedImageItem.isNotEmpty()) {
        FileUtils.copy(selectedImageItem, destPath)
      }
    }

    notifyResult(component, listener)
  }

  /**
   * Writes one source image over every frame path. With venus -1 this is a byte copy. Otherwise
   * the image is decoded once and re-encoded into each frame by extension, then masked once, and
   * that same mask is written beside every frame.
   */
  private fun replaceFrameImages(sour: File, component: InputFrameComponent, frameCfg: SequenceFrameCfg) {
    val imagePathList = frameCfg.framePathList
    if (imagePathList == null || imagePathList.isEmpty()) {
      return
    }

    if (frameCfg.venus == -1) {
      for (imageItem in imagePathList) {
        val destPath = VideoEditOptions.getResAbsolutePath(component.inputResourcePath, imageItem)
        if (destPath != null && destPath.isNotEmpty()) {
          FileUtils.copy(sour.absolutePath, destPath)
        }
      }
    } else {
      val inputStream = component.fragment.activity?.contentResolver?.openInputStream(Uri.fromFile(sour))
      if (inputStream == null) {
        return
      }

      val bitmap = BitmapFactory.decodeStream(inputStream)
      if (bitmap == null) {
        closeQuietly(inputStream)
        return
      }

      // 先复制抠图前的图片
      for (imageItem in imagePathList) {
        val destPath = VideoEditOptions.getResAbsolutePath(component.inputResourcePath, imageItem)
        // A failure on one frame is logged and reported, and the next frame is still tried.
        try {
          val fos = FileOutputStream(destPath)
          if (imageItem.endsWith(".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
          } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
          }
          fos.flush()
          fos.close()
        } catch (e: Exception) {
          KLog.error(logTag, "img Replace failed")
          VeServices.getInstance().reportSrv.logException(e)
        }
      }

      // 执行抠图 -> 得到一个抠图结果
      val meizi = processBitmapByType(frameCfg.venus, bitmap)
      if (!bitmap.isRecycled) {
        bitmap.recycle()
      }
      // With no mask for this type, the frames are already replaced and only the mask files are
      // skipped.
      if (meizi == null) {
        closeQuietly(inputStream)
        return
      }

      // 将抠图结果复制给全部的配置文件
      for (imageItem in imagePathList) {
        try {
          val tmpMaskItem = createMaskFile(File(imageItem))

          val dstHairPath = VideoEditOptions.getResAbsolutePath(component.inputResourcePath, tmpMaskItem.absolutePath)

          val fos = FileOutputStream(dstHairPath)
          meizi.compress(Bitmap.CompressFormat.PNG, 100, fos)
          fos.flush()
          fos.close()
        } catch (e: Exception) {
          KLog.error(logTag, "replaceHairFile failed")
          VeServices.getInstance().reportSrv.logException(e)
        }
      }
      closeQuietly(inputStream)
      if (!meizi.isRecycled) {
        meizi.recycle()
      }
    }
  }

  /**
   * Maps the venus type to a venusSrv call, each with false as the second argument: 1
   * fetchSegmentMask, 2 fetchHair, 3 fetchSky, 4 fetchClothes. Any other value yields null.
   */
  private fun processBitmapByType(type: Int, bitmap: Bitmap): Bitmap? {
    when (type) {
      1 -> {
        return VeServices.getInstance().venusSrv.fetchSegmentMask(bitmap, false)
      }

      2 -> {
        return VeServices.getInstance().venusSrv.fetchHair(bitmap, false)
      }

      3 -> {
        return VeServices.getInstance().venusSrv.fetchSky(bitmap, false)
      }

      4 -> {
        return VeServices.getInstance().venusSrv.fetchClothes(bitmap, false)
      }
    }

    return null
  }

  /**
   * Case-insensitive suffix check; a null path counts as not mp4.
   */
  private fun isMp4(path: String?): Boolean {
    return path?.lowercase(Locale.US)?.endsWith(".mp4") == true
  }

  /**
   * Takes the name up to its first dot, adds .png and prefixes the integer pick and crop codes:
   * clip.v1.mp4 with codes 3 and 7 gives /tmp_img_abc_ttt_3_7clip.png under inputResourcePath.
   */
  private fun createTempImageFile(videoPath: String, component: InputFrameComponent): File {
    var fileName = File(videoPath).name
    val dotIdx = fileName.indexOf(".")
    if (dotIdx > 0) {
      fileName = fileName.substring(0, dotIdx)
    }
    fileName += ".png"

    val tmp = "/tmp_img_abc_ttt_${component.pickCode.toInt()}_${component.cropCode.toInt()}$fileName"

    return File(VideoEditOptions.getResAbsolutePath(component.inputResourcePath, tmp))
  }

  /**
   * Cuts at the first dot, not the last: a/frame.001.png becomes a/frame_mask.png, so
   * frame.001.png and frame.002.png map to the same mask file.
   */
  private fun createMaskFile(sourceFile: File): File {
    var fileName = sourceFile.name
    val dotIdx = fileName.indexOf(".")
    if (dotIdx > 0) {
      fileName = fileName.substring(0, dotIdx)
    }
    fileName += "_mask.png"

    return File(sourceFile.parentFile, fileName)
  }

  /**
   * Close errors are printed and swallowed.
   */
  private fun closeQuietly(inputStream: InputStream?) {
    if (inputStream == null) {
      return
    }

    try {
      inputStream.close()
    } catch (e: Exception) {
      e.printStackTrace()
    }

  }


}
