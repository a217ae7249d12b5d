/*
 * Shows one material preview, either as a looping video in a BiSimpleVideoPlayer or as a still or
 * animated image in an ImageView, and exposes play controls to a host through IVeBaseVideoHolder.
 * newInstance packs the two URLs and an optional Option into the arguments Bundle, onCreate
 * unpacks them, and onViewCreated picks the mode once the view exists. The video path also
 * schedules an auto-start and sends a times event built from the local-video cache that
 * MaterialEditActivity holds. onPause pauses playback and onDestroy releases players.
 */
package com.duowan.bi.tool.localvideoedit

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.duowan.bi.utils.AppContextHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.duowan.bi.R
import com.duowan.bi.common.video.BiSimpleVideoPlayer
import com.duowan.bi.tool.MaterialEditActivity
import com.video.yplayer.VideoPlayerManager
import com.video.yplayer.YVideoPlayer
import com.video.yplayer.video.YStandardVideoPlayer
import com.yy.bi.videoeditor.interfaces.IVeBaseVideoHolder
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import java.io.Serializable
import java.util.Locale

class MaterialPreviewFragment : Fragment(), IVeBaseVideoHolder {
    private var videoUrl: String? = null
    private var previewUrl: String? = null
    private var option: Option? = null
    /**
     * Bound in onViewCreated; before that, or if the layout lacks the view, the holder methods
     * below do nothing or return false.
     */
    private var mNewVideoPlayer: BiSimpleVideoPlayer? = null

    fun getStandardVideoPlayer(): YStandardVideoPlayer? {
        return mNewVideoPlayer as? YStandardVideoPlayer
    }

    override fun isPlaying(): Boolean {
        return mNewVideoPlayer?.currentState == 2
    }

    override fun isScrollVisibleRect(rect: Rect): Boolean {
        return mNewVideoPlayer?.getGlobalVisibleRect(rect) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            videoUrl = it.getString(KEY_VIDEO_URL)
            previewUrl = it.getString(KEY_PREVIEW_URL)
            val serializable = it.getSerializable(KEY_OPTION)
            // A missing or non-Option value becomes null, which onViewCreated treats as video
            // mode.
            option = if (serializable is Option) serializable else null
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container; the fragment manager attaches the view afterwards.
        return inflater.inflate(R.layout.material_previwer_fragment, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A static release on YVideoPlayer rather than a call on this fragment's own player.
        YVideoPlayer.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        VideoPlayerManager.pauseVideo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNewVideoPlayer = view.findViewById(R.id.video_player)
        // Video mode is chosen both for a null option and for an Option whose justForImagePreview
        // is false; only true shows the image view instead.
        if (null == option) {
            requireView().requireViewById<ImageView>(R.id.imageView).visibility = View.GONE
            mNewVideoPlayer?.visibility = View.VISIBLE
            playVideo(videoUrl, previewUrl)
        } else option?.run {
            if (this.justForImagePreview) {
                requireView().requireViewById<ImageView>(R.id.imageView).visibility = View.VISIBLE
                mNewVideoPlayer?.visibility = View.GONE
                showImagePreview(videoUrl, previewUrl)
            } else {
                requireView().requireViewById<ImageView>(R.id.imageView).visibility = View.GONE
                mNewVideoPlayer?.visibility = View.VISIBLE
                playVideo(videoUrl, previewUrl)
            }
        }
    }

    /**
     * Exceptions from the player are printed and swallowed, so a host pausing or resuming never
     * sees them.
     */
    override fun pausePreview() {
        try {
            mNewVideoPlayer?.onVideoPause()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun resumePreview() {
        try {
            mNewVideoPlayer?.onVideoResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starting is the same as resuming the player.
     */
    override fun startPreview() {
        resumePreview()
    }

    private fun playVideo(videoUrl: String?, previewUrl: String?) {
        // Skips everything, including the analytics event, when the fragment is not attached.
        if (!isAdded) {
            return
        }
        // The thumbnail falls back to the video URL when previewUrl is null or empty.
        val thumbUrl = if (TextUtils.isEmpty(previewUrl)) videoUrl else previewUrl
        val previewImageView = ImageView(activity)
        previewImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        mNewVideoPlayer?.thumbImageView = previewImageView
        mNewVideoPlayer?.playUrl(videoUrl, true)
        mNewVideoPlayer?.thumbPlay = true
        mNewVideoPlayer?.setLooping(true)
        Glide.with(this).load(thumbUrl).into(previewImageView)
        // Clicks the start button 500 ms later only if the fragment is still resumed then; a pause
        // within that window leaves the video unstarted.
        mNewVideoPlayer?.postDelayed({
            if (isResumed) {
                mNewVideoPlayer?.startButton?.performClick()
            }
        }, 500)
        // The event needs the shared cache item; without it the video still plays but nothing is
        // reported.
        val cache = MaterialEditActivity.getLocalVideoCache()
        if (cache == null || cache.item == null) {
            return
        }
        val property = Property()
        val item = cache.item
        property.putString("key1", item!!.bi_id)
        property.putString("key2", cache.flag.toString())
        property.putString("key3", item.dispatchId)
        property.putString("key4", item.strategy)
        property.putString("key5", item.score.toString())
        HiidoSDK.instance().reportTimesEvent(
            AppContextHolder.getUid(),
            "13301", "0003", property
        )
    }

    private fun showImagePreview(videoUrl: String?, previewUrl: String?) {
        val imageView = requireView().requireViewById<ImageView>(R.id.imageView)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val url = if (!previewUrl.isNullOrEmpty()) {
            previewUrl
        } else videoUrl
        // Matches ".gif" anywhere in the lowercased URL, so "A.GIF?x=1" loads as an animated GIF,
        // bypassing both memory and disk cache; any other URL uses Glide's defaults.
        if (url?.lowercase(Locale.US)?.contains(".gif") == true) {
            Glide.with(this).asGif().load(url).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView)
        } else {
            Glide.with(this).load(url).into(imageView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Serializable because it travels in the arguments Bundle through putSerializable.
     */
    class Option : Serializable {
        var justForImagePreview: Boolean = false
    }

    companion object {
        const val KEY_VIDEO_URL: String = "KEY_VIDEO_URL"
        const val KEY_PREVIEW_URL: String = "KEY_PREVIEW_URL"
        const val KEY_OPTION: String = "KEY_OPTION"

        @JvmStatic
        @JvmOverloads
        fun newInstance(
            videoUrl: String?,
            previewUrl: String?,
            option: Option? = null
        ): MaterialPreviewFragment {
            val args = Bundle()
            args.putString(KEY_VIDEO_URL, videoUrl)
            args.putString(KEY_PREVIEW_URL, previewUrl)
            args.putSerializable(KEY_OPTION, option)
            val fragment = MaterialPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
