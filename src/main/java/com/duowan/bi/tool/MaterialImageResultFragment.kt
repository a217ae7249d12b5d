/*
 * Sizes an image view to the root view's full width, with a height that keeps the local image's
 * proportions. onCreate reads the image path from the arguments, and initData measures the image
 * bounds to get its width-to-height ratio. A global layout listener registered in
 * addLayoutListener applies the height once a ratio exists, then removes itself.
 */
package com.duowan.bi.tool

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.duowan.bi.entity.MaterialItem
import com.duowan.bi.R

class MaterialImageResultFragment : MaterialEditResultBaseFragment(), ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Zero means no ratio has been computed yet, and onGlobalLayout does nothing while it stays
     * zero.
     */
    private var aspectRatio: Float = 0f
    private var imagePath: String? = null

    private val imageView: ImageView get() = requireView().requireViewById(R.id.imageView)

    override fun initListeners() {
    }

    override fun createView(inflater: LayoutInflater): View =
        inflater.inflate(R.layout.material_image_result_fragment, null, false)

    override fun addLayoutListener() {
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    override fun initData() {
        imagePath?.also {
            calculateAspectRatio()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            val materialItem = getSerializable("material_item") as MaterialItem
            imagePath = getString("image_path")
        }
    }

    private fun calculateAspectRatio() {
        imagePath?.also {
            val options = BitmapFactory.Options()
            // Only the dimensions are decoded, so no bitmap is allocated. If decoding fails, both
            // dimensions come back as -1, giving a ratio of 1.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(it, options)
            aspectRatio = options.outWidth.toFloat() / options.outHeight
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onGlobalLayout() {
        // Without a ratio, the listener stays registered and returns early on every layout pass.
        if (aspectRatio == 0f)
            return

        // Fill the width and derive the height from the image's aspect ratio
        rootView?.also { v ->
            val ivWidth = v.width
            // For example, a 1200×800 image gives a ratio of 1.5, so a root 1080 pixels wide
            // yields a height of 720.
            val ivHeight = (ivWidth / this.aspectRatio)

            imageView.also {
                it.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams.height = ivHeight.toInt()
                it.requestLayout()
            }

            // Removing the listener after the first successful sizing keeps later layout passes
            // from resizing the view again.
            v.viewTreeObserver?.removeGlobalOnLayoutListener(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
