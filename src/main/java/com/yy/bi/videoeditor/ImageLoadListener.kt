/*
 * A Glide request listener that watches drawable loads without acting on them.
 */
package com.yy.bi.videoeditor

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener : RequestListener<Drawable> {

  override fun onResourceReady(
      resource: Drawable?,
      p1: Any?,
      p2: Target<Drawable>?,
      p3: DataSource?,
      p4: Boolean
  ): Boolean {
    // Returning false in both callbacks lets Glide go on with its own handling of the target.
    return false
  }

  override fun onLoadFailed(
      p0: GlideException?,
      p1: Any?,
      p2: Target<Drawable>?,
      p3: Boolean
  ): Boolean {
    return false
  }


}
