/*
 * Cuts input videos and pictures into clips whose lengths match a template's list of slot
 * durations. clipAll probes each input, randomly hands the slot durations out among the inputs and
 * picks a random start for each slot. It then cuts the clips one at a time in template order,
 * blocking on a latch until each finishes. Videos are trimmed by the transcoder or the muxer.
 * Pictures are rendered into video, either plainly or, when an image effect was picked, by writing
 * the picture into the effect's work files, trimming the effect's background video and rendering
 * the effect over it, with the background backed up before and restored after.
 */
package com.yy.bi.videoeditor.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Environment
import com.ycloud.api.common.CommonConfig
import com.ycloud.api.config.ImageSegment
import com.ycloud.api.process.IMediaListener
import com.ycloud.api.process.ImageToVideoProcessor
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.services.VeServices
import com.yy.bi.videoeditor.util.EffectUtils
import com.yy.bi.videoeditor.util.MuxerUtils
import com.yy.bi.videoeditor.util.VideoTranscodeHelper
import com.yy.bi.videoeditor.utils.BitmapUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import tv.athena.klog.api.KLog
import tv.athena.util.common.FileUtils
import tv.athena.util.common.ImageUtils

class SmartClipVideoTask(private val context: Context) {

  /**
   * Chosen by probeMedia: anything ImageUtils reports as an image is TYPE_IMAGE, and everything
   * else is probed as a video.
   */
  enum class InputMediaType {
    TYPE_VIDEO, TYPE_IMAGE,
  }

  /**
   * Every clipAll run deletes this directory before naming new clip outputs inside it, so clips
   * from an earlier run do not survive.
   */
  private val clipDir: String = Environment.getExternalStorageDirectory().toString() + "/biugo/.clipvideo"

  /**
   * Returns an Observable that does all its work on the io scheduler when subscribed and emits one
   * list of finished clips, ordered by template slot. A clip whose cutting fails is logged and
   * left out, so the list can be shorter than config.clipDurations.
   */
  fun clipAll(
      config: ClipConfig,
      inputBean: InputBean?,
      workDir: String?
  ): Observable<ArrayList<ClipInfo>>? {
    return Observable.create(ObservableOnSubscribe<ArrayList<ClipInfo>> { emitter ->

      val clips = ArrayList<MediaInfo>()
      // Inputs that probeMedia cannot read (it returns null) are dropped without notice.
      for (p in config.inputPaths) {
        val mediaInfo = probeMedia(p, config)
        if (mediaInfo != null) {
          clips.add(mediaInfo)
          val duration = mediaInfo.duration
        }
      }
      // Ordering comes from MediaInfo's own comparison; it matters because distributeClips gives
      // every leftover slot to the last entry in this order.
      Collections.sort(clips)
      for (m in clips) {
        KLog.info(TAG, "duration = " + m.duration)
      }

      FileUtils.deleteDir(this.clipDir)
      // 分配每个输入视频需要的时长
      distributeClips(clips, config.clipDurations)
      // 循环素材列表，截取片段（随机截取），输出到目标目录, 并记录每个素材每段的名称
      val clipList = ArrayList<ClipInfo>()

      var i = 0

      for (mediaInfo in clips) {
        // Sum of the slot lengths assigned to this input, used to split its timeline between its
        // slots in proportion.
        var totalClip: Long = 0
        for (d in mediaInfo.clipDurations) {
          totalClip += d!!.toLong()
        }
        // Fraction of this input's timeline already used by its earlier slots.
        var fromRatio = 0f
        for (duration in mediaInfo.clipDurations) {

          val totalClipF = totalClip.toFloat()
          val durationF = duration.toFloat()
          val percent = durationF / totalClipF
          var langIndex: Int
          var higIndex: Int
          // higIndex is the lowest and langIndex the highest allowed start time in ms; pictures
          // always start at 0.
          if (mediaInfo.type == InputMediaType.TYPE_IMAGE) {
            higIndex = 0
            langIndex = 0
          } else {
            // When the slots fit, each slot keeps to its own share of the timeline, so clips of
            // one video never overlap. Example: a 10000 ms video with slots 2000 and 3000 (total
            // 5000) gives the first a start in [0, 0.4*10000-2000] = [0, 2000] and the second a
            // start in [4000, 10000-3000] = [4000, 7000].
            if (totalClip < mediaInfo.duration) {
              higIndex = (mediaInfo.duration * fromRatio).toInt()
              langIndex = ((fromRatio + percent) * mediaInfo.duration - durationF).toInt()
            } else {
              higIndex = 0
              langIndex = maxOf(0L, mediaInfo.duration - duration).toInt()
            }
          }
          // The range is [start, start + slot length] in ms; the cutting loop later matches ranges
          // back to template slots by this length.
          val timeOffset = randomInt(higIndex, langIndex)
          val time = Pair<Long, Long>(
              timeOffset.toLong(),
              timeOffset + duration.toLong()
          )
          var imageEffect: InputBean.ImageEffect? = null
          if (mediaInfo.type == InputMediaType.TYPE_IMAGE) {
            val imageEffects = inputBean?.imageEffect
            if (imageEffects != null) {
              // With an empty effect list this is randomInt(0, -1), which returns 0, and the size
              // check below then yields null, so no effect is used.
              val indexRandom = randomInt(0, imageEffects!!.size - 1)
              imageEffect = if (imageEffects!!.size > indexRandom) {
                imageEffects!![indexRandom]
              } else {
                null
              }
            }
          }
          // The file name is a random number in [0, 32767] followed by the current time in ms,
          // inside clipDir.
          val clipPath = (clipDir + File.separator + (randomInt(0, Short.MAX_VALUE.toInt()))
              + System.currentTimeMillis()) + ".mp4"
          // i numbers clips from 1 in input order; the cutting loop below overwrites this index
          // with the template order.
          i++
          val clipInfo =
            ClipInfo(mediaInfo, time, clipPath, imageEffect, workDir, i, config.clipDurations.size)
          clipList.add(clipInfo)
          fromRatio += percent

        }
      }
      //裁剪
      val clipResult = ArrayList<ClipInfo>()
      // Renumbers clips from 1 in the order they are cut, which is template slot order.
      val clipIndex = AtomicInteger()
      //按照模板时间片顺序进行裁剪
      for (clip in config.clipDurations) {
        var breakIndex = -1
        // Takes the first remaining clip whose range length equals this slot, so several slots of
        // the same length each get a different clip.
        for (clipInfo in clipList) {
          if (clip != clipInfo.timeRange.second - clipInfo.timeRange.first) {
            continue
          }
          val countDownLatch = CountDownLatch(1)
          clipInfo.index = clipIndex.incrementAndGet()
          // clipVideo delivers on the main thread while this io thread blocks on the latch, so
          // clips are cut strictly one after another. Success and failure both count the latch
          // down.
          clipVideo(clipInfo, config).subscribe(
              CollectClipConsumer(clipResult, countDownLatch),
              ClipErrorConsumer(countDownLatch)
          )
          try {
            countDownLatch.await()
          } catch (e: Exception) {
            e.printStackTrace()
          }

          breakIndex = clipList.indexOf(clipInfo)
          break
        }
        // Removing the used clip keeps it from being matched to a later slot of the same length.
        clipList.removeAt(breakIndex)
      }
      emitter.onNext(clipResult)
      emitter.onComplete()
    }).subscribeOn(Schedulers.io())
  }

  /**
   * Returns size, duration and type for one input, or null when a caught exception stops the probe
   * (any exception for pictures, IOException for videos). Pictures get duration 0, and videos get
   * their duration in ms from the container metadata.
   */
  private fun probeMedia(path: String, config: ClipConfig): MediaInfo? {
    if (ImageUtils.isImage(path)) {
      try {
        val options = BitmapFactory.Options()
        // Only the bounds are decoded, so outWidth and outHeight are filled without loading the
        // pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val width = options.outWidth
        val height = options.outHeight
        return MediaInfo(path, config.useTranscoder, config.needScale, 0, width, height, InputMediaType.TYPE_IMAGE)
      } catch (e: Exception) {
        e.printStackTrace()
      }

    } else {
      var retriever: MediaMetadataRetriever? = null
      try {
        retriever = MediaMetadataRetriever()
        retriever.setDataSource(path)
        val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
        var width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!)
        var height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!)
        val rotationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        val rotation = Integer.parseInt(rotationValue)
        // Width and height are swapped for 90 and 270 degree rotation so that they describe the
        // video as displayed; for example, a 1920x1080 stream with rotation 90 becomes 1080x1920.
        if (rotation == 90 || rotation == 270) {
          val tmp = height
          height = width
          width = tmp
        }
        val mediaInfo = MediaInfo(
            path, config.useTranscoder, config.needScale, duration, width, height,
            InputMediaType.TYPE_VIDEO
        )

        return mediaInfo
      } catch (e: IOException) {
        e.printStackTrace()
      } finally {
        retriever?.release()
      }
    }
    return null
  }

  /**
   * 把模板的各片段时长随机分配到各个素材上，最后一个素材拿走剩余的片段
   */
  private fun distributeClips(clips: ArrayList<MediaInfo>, durations: List<Long>) {
    // Works on a copy so the caller's list is not changed; slots are removed from the copy as they
    // are taken.
    val tempClipList = ArrayList<Long>()
    tempClipList.addAll(durations)
    var totalDuration: Long = 0
    // Total length of all inputs in ms; pictures add 0.
    totalDuration = clips.fold(0L) { total, next -> total + next.duration }
    for (i in clips.indices) {
      val mediaInfo = clips[i]
      // The last input in sorted order takes every slot still left, whether or not it is long
      // enough.
      if (i + 1 == clips.size) {
        mediaInfo.clipDurations.addAll(tempClipList)
      } else {
        // Walks the remaining slots from the end, so removing index j leaves the indices still to
        // visit unchanged.
        for (j in tempClipList.indices.reversed()) {
          // A picture that is not last takes exactly one slot, the last one remaining, and stops.
          if (mediaInfo.type == InputMediaType.TYPE_IMAGE) {
            val time = tempClipList.removeAt(j)
            mediaInfo.clipDurations.add(time)
            break
          }
          // A video only considers slots no longer than itself, and keeps each one with chance
          // (duration + 1) / (totalDuration + 1). For example, a 15000 ms video among 20000 ms of
          // inputs keeps each fitting slot about 75% of the time, and it may end up with none.
          if (mediaInfo.duration >= tempClipList[j]) {
            val random = randomInt(0, totalDuration.toInt()).toLong()
            KLog.info(
                TAG, "i = " + j + ", 随机数" + "min = " + 0 +
                ", max = " + totalDuration +
                ", random = " + random +
                ", duration = " + mediaInfo.duration
            )
            if (random <= mediaInfo.duration) {
              val time = tempClipList.removeAt(j)
              mediaInfo.clipDurations.add(time)
            }
          }
        }
      }
    }
  }

  /**
   * 返回 [min, max] 之间的随机整数
   */
  private fun randomInt(min: Int, max: Int): Int {
    // Math.random() is in [0, 1), so for max >= min the result lies in [min, max]. For example,
    // (2, 4) gives 2 + floor(r*3), one of 2, 3 or 4. When max is min - 1 it returns min.
    return min + (Math.random() * (max - min + 1)).toInt()
  }

  /**
   * 裁剪
   */
  private fun clipVideo(clip: ClipInfo, config: ClipConfig): Observable<ClipInfo> {
    // Emits the finished clip once and completes, or ends with an error. The work runs on the io
    // scheduler and results arrive on the Android main thread.
    return Observable.create(object : ObservableOnSubscribe<ClipInfo> {
      @Throws(Exception::class)
      override fun subscribe(emitter: ObservableEmitter<ClipInfo>) {
        // The output's folder may be missing because clipAll deleted clipDir, so it is created
        // before any writer uses the path.
        val dir = File(clip.outputPath).parentFile
        if (!dir.exists()) {
          val result = dir.mkdirs()
        }
        KLog.info(TAG, clip.toString())
        //文件裁剪前检查图片的转化
        if (clip.mediaInfo.type === InputMediaType.TYPE_IMAGE) {
          // Pictures skip trimming; processClip renders them and drives this same emitter.
          processClip(clip, config, emitter)
          return
        }
        // setTrim takes start and length in seconds, so a range of (3000, 5000) ms becomes
        // setTrim(3.0, 2.0). When needScale is set, the output is scaled to the probed width and
        // height.
        if (clip.mediaInfo.useTranscoder) {
          VideoTranscodeHelper.Builder.newBuilder()
              .setTrim(
                  clip.timeRange.first / 1000f,
                  (clip.timeRange.second - clip.timeRange.first) / 1000f
              )
              .setPaths(clip.mediaInfo.path, clip.outputPath)
              .setScale(if (clip.mediaInfo.needScale) com.yy.bi.videoeditor.util.Size(clip.mediaInfo.width, clip.mediaInfo.height) else null)
              .build()
              .transcode()
              .subscribe(object : Consumer<Boolean> {
                override fun accept(o: Boolean) {
                  if (o) {
                    emitter.onNext(clip)
                    emitter.onComplete()
                  } else {
                    // A false result ends the stream with an error, and the clip is not emitted.
                    emitter.onError(Throwable("clip fail"))
                  }
                }
              }, Consumer<Throwable> { e -> emitter.onError(e) })
        } else {
          // MuxerUtils.clip takes start and end in ms rather than start and length, and it
          // receives the emitter. The clip is emitted only after the call returns without an
          // IOException.
          try {
            MuxerUtils.clip(
                clip.mediaInfo.path,
                clip.outputPath, clip.timeRange.first.toInt(),
                clip.timeRange.second.toInt(),
                !clip.mediaInfo.needScale,
                true,
                emitter
            )
            emitter.onNext(clip)
            emitter.onComplete()
          } catch (e: IOException) {
            emitter.onError(Throwable(e.message))
            e.printStackTrace()
          }

        }
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
  }

  /**
   * Turns a picture clip into video and reports through the given emitter. Without an effect, the
   * picture is scaled into the temp cache and rendered as a still video. With an effect, it is
   * written into the effect's work files and the effect is rendered over a trimmed background.
   */
  private fun processClip(clip: ClipInfo, config: ClipConfig, emitter: ObservableEmitter<ClipInfo>) {
    KLog.info(TAG, "imageToVideo")
    if (clip.imageEffect == null) {
      val veCache = VeServices.getInstance().cacheSrv
      // Path of the temp cache directory; scaled copies are written inside it, named by the
      // current time in ms.
      val tempTimeStamp = veCache.tempCacheDir.absolutePath
      val imageFormat = BitmapUtils.getImageFormat(clip.mediaInfo.path)
      var tempCompressImageCachePath = tempTimeStamp + ".png"
      val cacheTime = tempTimeStamp + File.separator +
          System.currentTimeMillis()
      // PNG sources are scaled to a PNG copy and all other formats to a JPEG copy. If scaling
      // fails, the picked picture itself is used, which ImageToVideoListener then leaves
      // undeleted.
      if (imageFormat == Bitmap.CompressFormat.PNG) {
        if (BitmapUtils.scaleToPng(clip.mediaInfo.path, "$cacheTime.png", 1000, true)) {
          tempCompressImageCachePath = "$cacheTime.png"
        } else {
          //转换失败就用原图
          tempCompressImageCachePath = clip.mediaInfo.path
        }
      } else {
        if (BitmapUtils.scaleToJpeg(clip.mediaInfo.path, "$cacheTime.jpg", 1000, true)) {
          tempCompressImageCachePath = "$cacheTime.jpg"
        } else {
          tempCompressImageCachePath = clip.mediaInfo.path
        }
      }
      // The scaled copy is probed again so the video is rendered at the copy's size; if probing
      // fails, the original clip and its size are used.
      val imageMediaInfo = probeMedia(tempCompressImageCachePath, config)
      val imageClipInfo = if (imageMediaInfo != null)
        ClipInfo(
            imageMediaInfo,
            clip.timeRange,
            clip.outputPath,
            clip.imageEffect,
            clip.workDir,
            clip.index,
            clip.total
        )
      else
        null
      val imageToVideo = ImageToVideoProcessor(context)
      imageToVideo.setFrameRate(30F)
      // The listener gets the original clip, so the emitted ClipInfo keeps the picked picture's
      // media info rather than the copy's.
      imageToVideo.setMediaListener(ImageToVideoListener(emitter, tempCompressImageCachePath, clip))
      val usedClip: ClipInfo = imageClipInfo ?: clip
      KLog.info(TAG, "使用压缩后的图片" + usedClip + " 进行裁剪")
      // The single segment lasts timeRange.second ms converted to seconds. For pictures the range
      // starts at 0, so this is the slot length; for example, 2000 ms gives 2.0.
      imageToVideo.setImages(
          arrayOf(
              ImageSegment(
                  usedClip.mediaInfo.path,
                  usedClip.timeRange.second.toFloat() / 1000F
              )
          ).asList()
      )
      imageToVideo.setOutputSize(usedClip.mediaInfo.width, usedClip.mediaInfo.height)
      imageToVideo.setOutputPath(usedClip.outputPath)
      imageToVideo.start()
    } else {
      // The background video is backed up first, because it is overwritten by its trimmed version
      // and must be restored on every exit.
      val effect = clip.imageEffect!!
      backupBackground(clip)
      // workDir and the effect's relative paths are joined by plain concatenation, without adding
      // a separator.
      val replaceImage = clip.workDir + effect!!.imagePath
      val replaceImageFormat = BitmapUtils.getImageFormat(replaceImage)
      KLog.info(TAG, "replaceImage = $replaceImage")
      // The effect's own picture is deleted and replaced by the user's picture, scaled as below.
      FileUtils.delete(replaceImage)
      val inputFormat = BitmapUtils.getImageFormat(clip.mediaInfo.path)
      val effectPath = clip.workDir + effect!!.effectPath
      val effectConfig = clip.workDir + effect!!.locusKeyframe
      KLog.info(TAG, "effectPath = $effectPath")
      val sizes = EffectUtils.getFilterSizes(
          effectPath
      )
      // The size limit is the effect's first filter size or, if it lists none, the picture's
      // width.
      var maxSize: Int
      val size: EffectUtils.FilterSize?
      size = sizes.getOrNull(0)
      if (size != null) {
        maxSize = size!!.value.toInt()
      } else {
        maxSize = clip.mediaInfo.width
      }
      // When the source format and the target extension agree, the picture is scaled in that
      // format; otherwise it is converted to the format of the target file.
      if (inputFormat == Bitmap.CompressFormat.PNG && replaceImage.endsWith(".png")) {
        BitmapUtils.scaleToPng(clip.mediaInfo.path, replaceImage, maxSize)
      } else if (inputFormat == Bitmap.CompressFormat.JPEG &&
          (replaceImage.endsWith(".jpg") || replaceImage.endsWith(".jpeg"))
      ) {
        BitmapUtils.scaleToJpeg(clip.mediaInfo.path, replaceImage, maxSize)
      } else {
        //执行转码
        if (replaceImageFormat == Bitmap.CompressFormat.PNG) {
          KLog.info(
              TAG,
              "输出图片类型为png，开始图片转换, src = " + clip.mediaInfo.path + ", dest = " + replaceImage
          )
          BitmapUtils.scaleToPng(clip.mediaInfo.path, replaceImage, maxSize)
        } else {
          KLog.info(
              TAG,
              "输出图片类型为jpg，开始图片转换, src = " + clip.mediaInfo.path + ", dest = " + replaceImage
          )
          BitmapUtils.scaleToJpeg(clip.mediaInfo.path, replaceImage, maxSize)
        }
      }
      val timeMillis = (clip.timeRange.second - clip.timeRange.first).toInt()
      // The effect's keyframes are fitted to the slot length in ms.
      EffectUtils.changeEffectDuration(effectPath, effectConfig, timeMillis)

      //裁剪地板
      val videoBackground = clip.workDir + effect!!.backgroundPath
      KLog.info(TAG, "backgroundPath = $videoBackground")
      // The trimmed background is named by its length in workDir, then moved over the original
      // background.
      val background = clip.workDir + "cliptime_${timeMillis}.mp4"
      KLog.info(TAG, "start clip background video, clip time = $timeMillis")
      // The transcoder keeps [0, slot length] of the background and ClipBackgroundConsumer
      // finishes the step; a thrown error restores the backup and fails the clip.
      if (clip.mediaInfo.useTranscoder) {
        VideoTranscodeHelper.Builder.newBuilder()
            .setTrim(0f, timeMillis / 1000f)
            .setPaths(videoBackground, background)
            .build()
            .transcode()
            .subscribe(
                ClipBackgroundConsumer(
                    videoBackground,
                    background,
                    this, clip, emitter
                ),
                Consumer<Throwable> { e ->
                  restoreBackground(clip)
                  emitter.onError(e)
                }
            )
      } else {
        KLog.info(TAG, "clip background video start. using muxer clip")
        try {
          // This path uses clip.timeRange, which for pictures starts at 0, so it keeps the same
          // first slot-length ms.
          MuxerUtils.clip(
              videoBackground,
              background, clip.timeRange.first.toInt(),
              clip.timeRange.second.toInt(),
              true,
              true,
              emitter
          )
          KLog.info(TAG, "clip background video finish.")
          // Same swap as in ClipBackgroundConsumer: the original background is deleted and the
          // trimmed file takes its path before the effect is rendered.
          FileUtils.delete(videoBackground)
          FileUtils.move(background, videoBackground)
          addEffectToVideo(clip, emitter)
        } catch (e: IOException) {
          KLog.info(TAG, "clip with excetion, msssage = " + e.message)
          e.printStackTrace()
          restoreBackground(clip)
          emitter.onError(Throwable(e.message))
          emitter.onComplete()
        }

      }
    }
  }

  /**
   * Copies the effect's background to backupvideo.mp4 in workDir; restoreBackground moves it back.
   */
  private fun backupBackground(clip: ClipInfo) {
    val backupTempVideo = clip.workDir + File.separator + "backupvideo.mp4"
    FileUtils.copy(
        clip.workDir + clip.imageEffect?.backgroundPath,
        backupTempVideo
    )
  }

  /**
   * Puts the backed-up background back in place, undoing the trimming. The move result is only
   * logged, so a failed restore is not passed to the caller.
   */
  internal fun restoreBackground(clip: ClipInfo) {
    val backupTempVideo = clip.workDir + File.separator + "backupvideo.mp4"
    FileUtils.delete(clip.workDir + clip.imageEffect?.backgroundPath)
    val moveOk = FileUtils.move(
        backupTempVideo,
        clip.workDir + clip.imageEffect?.backgroundPath
    )
    KLog.info(TAG, "move file success = " + moveOk)
  }

  /**
   * Renders the effect over the trimmed background into the clip's output path. Whether the
   * processor ends or fails, it is released and the original background restored before the
   * emitter is told.
   */
  internal fun addEffectToVideo(clip: ClipInfo, emitter: ObservableEmitter<ClipInfo>) {
    KLog.info(TAG, "video add effect")
    CommonConfig.prepare()
    val processor = com.ycloud.api.process.VideoProcessor(
        context.applicationContext,
        clip.workDir + clip.imageEffect?.backgroundPath, clip.outputPath, null
    )
    CommonConfig.setEnabled(false)
    processor.setQuality(22)
    // A bitrate of 2500 passed divided by 1000, that is 2.5.
    processor.setBitrate(2500f / 1000f)
    val filter = processor.filterManager
    val mediaEffect = filter.addFilter(8, "-1")
    val params = HashMap<Int, Any>()
    // Key 1 of the parameter map carries the effect file path for the filter added above.
    params[1] = clip.workDir + clip.imageEffect?.effectPath
    filter.updateFilterParams(mediaEffect, params)
    processor.setMediaListener(object : IMediaListener {
      override fun onEnd() {
        KLog.info(TAG, "video add effect end")
        processor.release()
        restoreBackground(clip)
        emitter.onNext(clip)
        emitter.onComplete()
      }

      override fun onError(code: Int, message: String?) {
        KLog.info(TAG, "video add effect error, code = $code, msaage = $message")
        processor.release()
        restoreBackground(clip)
        emitter.onError(Throwable(message))
        emitter.onComplete()
      }

      override fun onProgress(progress: Float) {
        KLog.info(TAG, "progress: $progress")
      }

      override fun onExtraInfo(code: Int, message: String?) {
      }
    })
    // Starts the render; its outcome arrives through the listener above, which ends the emitter.
    processor.process()
  }

  companion object {
    private const val TAG = "SmartClipVideoTask"
  }

}
