/*
 * Full-screen guide screen that plays a bundled video in a loop and closes when the got-it button
 * is tapped. onCreate drops the title bar before setting the layout, because a window feature must
 * be requested before content is set, then wires the button and starts playback. The shared
 * PreparedListener loops the clip once it is ready, while onPause and onResume save and restore
 * the playback position.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.VideoView
import com.dralavo.davinci.R

class DavinciGuideActivity : Activity() {

    /**
     * Playback position in milliseconds; 0 until the first pause, so the first resume seeks to the
     * start.
     */
    private var savedPosition: Int = 0

    /**
     * Looks the view up on each access rather than caching it.
     */
    private val videoView: VideoView get() = findViewById(R.id.videoView)

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, DavinciGuideActivity::class.java))
        }
    }

    private fun setupGotItButton() {
        findViewById<View>(R.id.btnGotIt).setOnClickListener {
            // Falls back to finish() if the back handling throws.
            try {
                onBackPressed()
            } catch (e: Exception) {
                finish()
            }
        }
    }

    private fun setupVideo() {
        // Addresses the raw resource by package name and resource id.
        val uri = "android.resource://$packageName/${R.raw.de_guide}"
        videoView.setVideoURI(Uri.parse(uri))

        // Draws the video surface above the window so it is not hidden behind it.
        videoView.setZOrderOnTop(true)

        videoView.setOnPreparedListener(PreparedListener)

        videoView.setOnErrorListener(ErrorListener)
        videoView.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // no title
        window.requestFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.de_activity_davinci_guide)

        // setup btn got it
        setupGotItButton()

        // setup video
        setupVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoView.stopPlayback()
    }

    override fun onPause() {
        super.onPause()
        if (videoView.isPlaying) {
            savedPosition = videoView.currentPosition
            videoView.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!videoView.isPlaying) {
            videoView.seekTo(savedPosition)
            videoView.start()
        }
    }
}
