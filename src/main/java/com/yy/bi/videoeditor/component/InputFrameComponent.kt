/*
 * Form input that lets the user pick one jpg, png or mp4 and turns the pick into selected data.
 * Pictures are previewed and stored at once. An mp4 is first sent to the cropper; when the crop
 * result returns, the pick is previewed and stored, then frames are cut from the cropped video on
 * a worker thread and loaded into selectedResources. onActivityResult routes results by pickCode
 * and cropCode, and startVideoCrop must run before the crop branch because it sets
 * croppedVideoPath, which extractFrames reads.
 */
package com.yy.bi.videoeditor.component

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dralavo.commonutil.thread.TaskExecutor
import com.yy.bi.videoeditor.utils.FileUtils2
import com.ycloud.api.process.IMediaListener
import com.ycloud.api.process.MediaProbe
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.mediapicker.UriResource
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.pojo.SequenceFrameCfg
import com.yy.bi.videoeditor.services.VeServices
import com.yy.bi.videoeditor.util.FFmpegHelper
import com.yy.bi.videoeditor.utils.VeMiscUtils
import java.io.File

class InputFrameComponent(context: Context, container: ViewGroup, posInFormList: Int) : BaseInputComponent<ArrayList<String>>(context, container, posInFormList) {
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var chooseView: ImageView? = null
    /**
     * Set by startVideoCrop and read later by extractFrames as the video to cut frames from; null
     * until a crop has started.
     */
    private var croppedVideoPath:String? = null
    /**
     * Holds the picked media after a pick, and is replaced by the extracted frame files once frame
     * extraction ends.
     */
    private var selectedResources:ArrayList<UriResource> = ArrayList()

    /**
     * Posts stopHandle to the UI thread so it runs there whatever thread the media listener fires
     * on.
     */
    private fun postRefresh() {
        TaskExecutor.runOnUiThread(Runnable {
            stopHandle()
        })
    }

    /**
     * Returns the live list, so callers see it change when frames are loaded later.
     */
    fun getSelectedResources(): List<UriResource> {
        return selectedResources
    }

    override fun getView(): View? {
        return rootView
    }

    /**
     * Runs on a TaskExecutor worker; frames go to inputResourcePath/vframe, and an existing folder is emptied
     * first so old frames are not mixed in.
     */
    private fun extractFrames(videoPath:String,sequenceFrameCfg: SequenceFrameCfg?) {
        TaskExecutor.execute(Runnable {
            if (inputResourcePath != null) {
                var framePath = inputResourcePath + File.separator + "vframe"
                if (!File(framePath).exists()) {
                    // If the folder cannot be created, the task ends without extracting anything
                    // or posting a refresh.
                    if (!File(framePath).mkdirs()) {
                        return@Runnable
                    }
                } else {
                    FileUtils2.deleteDir(framePath, false)
                }
                // The duration comes from probing videoPath; a missing or non-positive duration
                // ends the task before any extraction.
                var mediaInfo = MediaProbe.getMediaInfo(videoPath, false)
                var durationMs = mediaInfo?.duration
                if (durationMs == null || durationMs <= 0) {
                    return@Runnable
                }
                var helper = FFmpegHelper()
                helper.setMediaListener(object : IMediaListener {
                    // On success, the frames replace selectedResources before the helper is
                    // released and the refresh is posted.
                    override fun onEnd() {
                        loadFrameFiles(framePath)
                        helper.release()
                        postRefresh()
                    }
                    // On error only the helper is released; selectedResources and the view keep
                    // their earlier state.
                    override fun onError(errorCode: Int, message: String) {
                        helper.release()
                    }

                    override fun onProgress(progress: Float) {
                    }

                    override fun onExtraInfo(infoCode: Int, info: String) {
                    }
                })
                // One frame is requested unless the config lists frame paths, in which case one
                // frame per listed path.
                var frameCount = 1
                if (sequenceFrameCfg?.framePathList != null) {
                    frameCount = sequenceFrameCfg?.framePathList!!.size
                }
                // The duration is split evenly by the frame count: a 3000 ms video with 10 listed
                // paths gives 300, which is passed on as a Float.
                var fps = durationMs / frameCount
                // Frames are cut from croppedVideoPath, which startVideoCrop set; videoPath only
                // supplied the duration above.
                helper.extractFrames(croppedVideoPath, fps.toFloat(), framePath)
            }
        })
    }

    private fun loadFrameFiles(framePath: String) {
        // listFiles promises no order, so frames are sorted by their zero-padded names to keep
        // the video's order. A missing or empty folder leaves selectedResources unchanged.
        var files = File(framePath).listFiles()
        if (files != null && files.isNotEmpty()) {
            files.sortBy { it.name }
            selectedResources.clear()
            for (item in files) {
                selectedResources.add(UriResource(Uri.fromFile(item),0,1))
            }
        }
    }

    private fun isMp4Path(path: String?): Boolean {
        // Case-insensitive suffix test: clip.MP4 counts, and a null path does not.
        return path != null && path.lowercase().endsWith(".mp4")
    }

    override fun createView(context: Context, container: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_img, container, false)
        titleView = rootView?.findViewById(R.id.title_tv)
        chooseView = rootView?.findViewById(R.id.choose_tv)
    }

    override fun bindListeners(context: Context) {
        // Taps on the title or the root area open the picker, except when
        // VeMiscUtils.isRapidClick(500) reports a rapid click.
        val onClickLis = object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (!VeMiscUtils.isRapidClick(500)) {
                    var config = inputBean?.sequenceFrameCfg
                    launchPicker(config)
                }
            }
        }
        titleView?.setOnClickListener(onClickLis)
        rootView?.setOnClickListener(onClickLis)
        // This listener has no rapid-click check. After opening the picker it removes the root
        // view's listener, so later taps on the root area open nothing, while the title still
        // works.
        chooseView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var config = inputBean?.sequenceFrameCfg
                launchPicker(config)
                rootView?.setOnClickListener(null)
            }
        })
    }

    override fun bindData(bean: InputBean) {
        // Only the title is bound from the bean; the selection comes from onActivityResult.
        titleView?.text = bean.title
    }

    /**
     * Fails when nothing has been selected and the bean does not ignore validation. When toastTips
     * is set, it also shows the bean's tips as a toast.
     */
    override fun validate(toastTips: Boolean): Boolean {
        if (inputBean!!.selectData == null && !inputBean!!.ignoreValid) {
            if (inputBean != null && toastTips) {
                VeServices.getInstance().toastSrv.showToast(inputBean.tips)
            }
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        val pickCode = pickCode.toInt()
        val cropCode = cropCode.toInt()
        // Results for other request codes, and any result other than RESULT_OK, return false
        // before any state is touched.
        if (requestCode != pickCode && requestCode != cropCode) {
            return false
        }
        if (resultCode != Activity.RESULT_OK) {
            return false
        }
        var oriVideoPath :String? = null
        if (requestCode == pickCode) {
            // The old selection is cleared before parsing, so a null parse result leaves it empty
            // and returns false.
            selectedResources.clear()
            val parseResult = mediaPicker.parseImageResults(requestCode, resultCode, intent) ?: return false
            selectedResources.addAll (parseResult)
            if (selectedResources != null && selectedResources.isNotEmpty()) {
                // Only the first picked resource decides whether the pick is handled as a video or
                // as pictures.
                oriVideoPath = selectedResources[0]?.uri?.path
            }
            if (oriVideoPath == null || oriVideoPath.isEmpty()) return false
            if (isMp4Path(oriVideoPath)) {//选择是mp4，先裁剪视频
                // An mp4 without a sequence frame config is rejected with false before any crop
                // starts.
                var sequceFrameCfg = inputBean.sequenceFrameCfg ?: return false
                startVideoCrop(oriVideoPath, sequceFrameCfg)
            } else {//其他的都是图片
                // Every picked path is kept for pictures; null paths are skipped.
                var data = arrayListOf<String>().apply {
                    selectedResources?.forEach {
                        val path = it?.uri?.path
                        if (path != null) {
                            add(path)
                        }
                    }
                }
                showPreview(data)
                setSelectData(data)
                stopHandle()
            }
        } else {
            // The crop branch needs a non-empty output path. That path only decides whether frames
            // are extracted; the stored data is built from the picked resources.
            oriVideoPath = mediaPicker.parseVideoCropResult(requestCode,resultCode,intent)?.outputPath
            if (oriVideoPath == null || oriVideoPath.isEmpty()) return false
            var data = arrayListOf<String>().apply {
                selectedResources?.forEach {
                    val path = it?.uri?.path
                    if (path != null) {
                        add(path)
                    }
                }
            }
            showPreview(data)
            setSelectData(data)
            if (isMp4Path(oriVideoPath)) {//选择是mp4，提取帧
                var cfg = inputBean.sequenceFrameCfg
                extractFrames(oriVideoPath, cfg)
            }
        }
        return true
    }

    private fun showPreview(modelIds: MutableList<String>?) {
        // Only the first path is shown. Both Glide caches are bypassed, so the image is read from
        // the file on every call.
        if (modelIds.isNullOrEmpty()) return
        var file = modelIds[0]
        if (TextUtils.isEmpty(file)) return
        chooseView?.let {
            Glide.with(it)
                    .load(file)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(it)
        }
    }

    private fun launchPicker(config: SequenceFrameCfg?) {
        // Without a config, the minimum video length passed to the picker is 1000, and the Long is
        // narrowed to Int.
        val minLen = config?.minVideoLen ?: 1000L
        mediaPicker?.justSingleMediaPickerForResult(this.fragment, pickCode.toInt(),arrayOf("jpg","png","mp4"), minLen.toInt())
    }

    private fun startVideoCrop(oriPath:String,sequceFrameCfg: SequenceFrameCfg) {
        // The name holds both request codes, for example pick 3 and crop 4 give video_wtp3_4.mp4
        // under inputResourcePath. Repeat crops in this component overwrite one file.
        croppedVideoPath = VideoEditOptions.getResAbsolutePath(inputResourcePath,"video_wtp${pickCode.toInt()}_${cropCode.toInt()}.mp4")
        var width = inputBean.width
        var height = inputBean.height
        // Passes the config's minimum and maximum lengths, the bean's width, height and aspect
        // ratio type, and cropCode, so the result comes back into the crop branch of
        // onActivityResult.
        mediaPicker.startVideoCropperForResult(this.fragment,oriPath,
                                                croppedVideoPath,sequceFrameCfg.minVideoLen,sequceFrameCfg.maxVideoLen,
                                                width,height,0 ,inputBean.aspectRatioType,cropCode.toInt())
    }
}
