/*
 * Plays one video, taken from the "video_url" extra, in a looping preview fragment that the
 * activity finds by tag in its layout. onCreate sets the content view, fetches the fragment,
 * configures and starts playback, and binds the back button. That order matters because each step
 * needs the one before it. The activity forwards pause, resume and destroy to the fragment. It
 * also serves as the fragment's preview and error listener, and mostly just logs those events.
 */
package com.yy.bi.videoeditor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bi.baseui.basecomponent.BaseActivity
import com.yy.bi.videoeditor.listener.PreviewListener
import com.yy.bi.videoeditor.ui.VideoPreviewFragment
import com.ycloud.api.common.CommonConfig
import com.ycloud.svplayer.MediaPlayer
import tv.athena.klog.api.KLog

class VideoPreviewActivity : BaseActivity(),
    PreviewListener,
    MediaPlayer.OnErrorListener {

  companion object {

    fun start(context: Context, videoPath: String) {
      val intent = Intent(context, VideoPreviewActivity::class.java)
      intent.putExtra("video_url", videoPath)
      context.startActivity(intent)
    }
  }


  private lateinit var previewFragment: VideoPreviewFragment
  private lateinit var videoUrl: String


  private fun setupFragment(savedInstanceState: Bundle?) {
    // The cast throws if the inflated layout has no fragment with this tag.
    previewFragment = supportFragmentManager.findFragmentByTag("video_preview_fragment")
        as VideoPreviewFragment

    initBaseView()

    // bringToFront keeps the pause icon drawn above its sibling views.
    findViewById<ImageView?>(R.id.video_preview_pause)?.apply {
      bringToFront()
    }
  }

  private fun setupPlayer() {
    CommonConfig.init()
    videoUrl = intent.getStringExtra("video_url")
    previewFragment.setLoopPlay(true)
    previewFragment.setVideoPath(videoUrl)
    previewFragment.setAutoPlay(false)
    previewFragment.setPreviewListener(this as PreviewListener)
    previewFragment.setOnErrorListener(this as MediaPlayer.OnErrorListener)
    previewFragment.setLayoutMode(1)
    previewFragment.start()
  }

  private fun bindBackButton() {
    findViewById<ImageView?>(R.id.video_preview_back)?.apply {
      setOnClickListener { finish() }
    }
  }

  override fun onRenderStart() {
    KLog.e("VideoPreviewActivity", "onRenderStart")
  }

  override fun onStartPlay() {
    KLog.e("VideoPreviewActivity", "onStartPlay")
  }

  override fun onStopPlay() {
    KLog.e("VideoPreviewActivity", "onStopPlay")
  }

  override fun onProgress(p0: Long, p1: Long) {
  }

  override fun onPlayCompleted() {
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_video_preview)
    setupFragment(savedInstanceState)
    setupPlayer()
    bindBackButton()
  }

  override fun onDestroy() {
    super.onDestroy()
    // The fragment's onDestroy is called explicitly, after the activity's own teardown.
    previewFragment.onDestroy()
  }


  /**
   * Returning false reports the error as not handled by this listener.
   */
  override fun onError(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
    KLog.e("VideoPreviewActivity", "p1 = $p1, p2 = $p2")
    return false
  }


  override fun onPause() {
    super.onPause()
    previewFragment.pause()
  }


  override fun onPrepared() {
    KLog.e("VideoPreviewActivity", "onPrepared")
  }

  override fun onResume() {
    super.onResume()
    previewFragment.resume()
  }


}
