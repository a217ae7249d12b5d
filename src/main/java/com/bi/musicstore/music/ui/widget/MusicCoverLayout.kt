/*
 * Shows a music cover with a play indicator, a loading spinner and a disk that slides out beside
 * the cover and then spins while playing. changeState drives everything: it stops any disk
 * animation, hides the disk, sets the indicator and spinner from the prepare and play states, and
 * loads the cover through Glide. The slide and the endless spin are chained animators kept in two
 * fields, so they can be cancelled together, and detaching stops them while attaching can start
 * them again. Child views are looked up in onFinishInflate, and changeState does nothing before
 * that has run.
 */
package com.bi.musicstore.music.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.bi.musicstore.R
import com.bi.musicstore.music.MusicStoreAPI
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class MusicCoverLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var musicCover: ImageView? = null
    private var musicPlay: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var coverDiskImage: ImageView? = null

    //left init offset.
    private var diskLeftOffset: Int = 0
    /**
     * The slide-in animator; diskRoteAnimator holds the endless rotation that starts when the
     * slide ends.
     */
    private var diskAnimator: Animator? = null
    private var diskRoteAnimator: Animator? = null

    /**
     * The last cover URL requested, compared in changeState so the same image is not loaded twice.
     */
    private var mCoverUrl: String? = null;
    private var inflateFinished = false

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // Inflate the layout file
        LayoutInflater.from(context).inflate(R.layout.music_store_conver_layout, this)

        //设置自定义属性值
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MSMusicCoverLayout, 0, 0)
        try {
            // The default of 15 is in raw pixels, not dp, because getDimensionPixelSize returns
            // the default unchanged when the attribute is absent.
            diskLeftOffset = typedArray.getDimensionPixelSize(
                R.styleable.MSMusicCoverLayout_child_left_offset,
                15
            )

        } finally {
            typedArray.recycle()
        }

    }

    fun changeState(
        coverUrl: String?,
        prepareState: MusicStoreAPI.PreparedState,
        playState: MusicStoreAPI.PlayState
    ) {
        if (!inflateFinished) {
            return
        }

        // Both disk animators are stopped first so every state starts with the disk still and
        // hidden; only the playing-and-ready branch shows it and slides it again.
        cancelDiskAnim()

        coverDiskImage?.visibility = INVISIBLE

        when (playState) {
            MusicStoreAPI.PlayState.PLAY -> {
                // Playing but still preparing shows the indeterminate spinner instead of the play
                // indicator, and the disk stays hidden.
                if (prepareState == MusicStoreAPI.PreparedState.PREPARING) {
                    musicPlay?.visibility = GONE
                    progressBar?.visibility = VISIBLE
                    progressBar?.isIndeterminate = true
                } else {
                    musicPlay?.visibility = VISIBLE
                    coverDiskImage?.visibility = VISIBLE
                    // Level 1 marks playing, and the NORMAL and STOP branch below sets level 0.
                    musicPlay?.setImageLevel(1)
                    progressBar?.visibility = GONE

                    diskAnimToRight()
                }

            }

            // Any other play state leaves the indicator and spinner as they were, though the disk
            // has already been hidden above.
            MusicStoreAPI.PlayState.NORMAL,
            MusicStoreAPI.PlayState.STOP -> {
                musicPlay?.visibility = VISIBLE
                musicPlay?.setImageLevel(0)
                progressBar?.visibility = GONE
            }
            else -> {

            }
        }


        if (TextUtils.isEmpty(coverUrl)) {
            Glide.with(context)
                .load(coverUrl)
                .placeholder(R.drawable.music_store_ic_cd_cover_big)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(dp2px(5f))))
                .into(musicCover!!)

            musicCover?.setImageResource(R.drawable.music_store_ic_cd_cover_big)
            mCoverUrl = coverUrl
        } else if (coverUrl != mCoverUrl) {
            // Remembered so that repeated calls with the same URL, as when only the play state
            // changes, skip another Glide request.
            mCoverUrl = coverUrl
            Glide.with(context)
                .load(coverUrl)
                .placeholder(R.drawable.music_store_ic_cd_cover_big)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(dp2px(5f))))
                .into(musicCover!!)
        }

    }

    private fun diskAnimToRight() {
        // Slides the disk from the left back to its resting place: with an offset of 15 the
        // translation runs from -15 to 0 over 580 ms.
        val valueAnimator = ValueAnimator.ofInt(-diskLeftOffset, 0)
        valueAnimator.addUpdateListener {
            val animatedValue = it.getAnimatedValue() as Int
            coverDiskImage?.setTranslationX(animatedValue.toFloat())
        }

        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            @SuppressLint("ObjectAnimatorBinding")
            override fun onAnimationEnd(animation: Animator) {
                // Once the slide ends, the disk turns a full circle every 2000 ms at constant
                // speed and repeats until it is cancelled.
                val animator = ObjectAnimator.ofFloat(coverDiskImage, "rotation", 0f, 360f);
                animator.interpolator = LinearInterpolator()
                animator.repeatCount = ValueAnimator.INFINITE

                animator.duration = 2000
                animator.start()
                diskRoteAnimator = animator
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        valueAnimator.duration = 580;
        valueAnimator.start();

        diskAnimator = valueAnimator

    }

    private fun cancelDiskAnim() {
        diskAnimator?.cancel()
        diskRoteAnimator?.cancel()
    }

    private fun dp2px(dpValue: Float): Int {
        val scale = resources.displayMetrics.density
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8; at density
        // 2.0 it is 10.5, which truncates to 10.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        musicCover = findViewById(R.id.music_cover)
        musicPlay = findViewById(R.id.musicPlay)
        progressBar = findViewById(R.id.loading_progress)
        coverDiskImage = findViewById(R.id.music_cover_disk)
        // Set only after all four child views are found; the guards in changeState and
        // onAttachedToWindow check this flag.
        inflateFinished = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The disk shows only while playing: a playing cover turns again when it comes back.
        if (inflateFinished && coverDiskImage?.visibility == VISIBLE && diskAnimator?.isStarted != true && diskRoteAnimator?.isStarted != true) {
            diskAnimToRight()
        }
    }

    override fun onDetachedFromWindow() {
        // The endless rotation would otherwise keep running, and the view with it, once off the window.
        cancelDiskAnim()
        super.onDetachedFromWindow()
    }
}
