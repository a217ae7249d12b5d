/*
 * Shows one image whose URL comes in the "image_url" intent extra, and start() builds the intent
 * that launches it. onCreate inflates the layout and initializes the base view. It then loads the
 * image through the IImageService obtained from Axis, and finally makes the back button finish the
 * activity.
 */
package com.yy.bi.videoeditor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.bi.baseapi.service.image.IImageService
import com.bi.baseapi.service.image.ImageLoadOptions
import com.bi.baseui.basecomponent.BaseActivity
import com.bi.baseui.imageview.xuanimageview.XuanImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import tv.athena.core.axis.Axis

class ImagePreviewActivity : BaseActivity() {

  companion object {

    /**
     * The path is stored under the same key that loadImage reads back.
     */
    fun start(context: Context, videoPath: String) {
      val intent = Intent(context, ImagePreviewActivity::class.java)
      intent.putExtra("image_url", videoPath);
      context.startActivity(intent)
    }
  }


  private lateinit var imageUrl: String


  private fun setupViews(savedInstanceState: Bundle?) {
    initBaseView()
  }

  private fun loadImage() {
    imageUrl = intent.getStringExtra("image_url")
    // If Axis returns no image service, nothing is loaded and no error is shown.
    Axis.getService(IImageService::class.java)?.apply {
      universalLoadUrl(imageUrl,
          findViewById<XuanImageView>(R.id.preview_image),
          R.color.white,
          ImageLoadListener(),
          false,
          false,
          ImageLoadOptions(false, DiskCacheStrategy.RESOURCE),
          false,
          -1
      )
    }
  }

  private fun bindBackButton() {
    // The lookup is nullable, so a layout without the back view just skips this binding.
    findViewById<ImageView?>(R.id.video_preview_back)?.apply {
      setOnClickListener { finish() }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout has to be set first, because loadImage and bindBackButton look up views inside
    // it.
    setContentView(R.layout.activity_image_preview)
    setupViews(savedInstanceState)
    loadImage()
    bindBackButton()
  }
}
