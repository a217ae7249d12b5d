/*
 * Popup with crop and replace actions for an anchor view. It shows itself from the constructor,
 * just above the anchor and centred on it. Each button calls the listener and then dismisses the
 * popup. clickListener is read only at click time, so setting it right after construction still
 * works.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.yy.bi.videoeditor.R

class ImagePopWindow(context: Context?, v: View) : PopupWindow(context) {
    var clickListener: OnImgPopWindowClickListener? = null
        private set

    init {
        val mContentView = LayoutInflater.from(context)
            .inflate(R.layout.video_editor_img_pop_window, null, false)
        contentView = mContentView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it.
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val cropBt = mContentView.findViewById<View>(R.id.pop_window_crop)
        val replaceBt = mContentView.findViewById<View>(R.id.pop_window_replace)
        cropBt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickListener?.onCropClick()
                dismiss()
            }
        })
        replaceBt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickListener?.onReplaceClick()
                dismiss()
            }
        })

        // Measuring with UNSPECIFIED specs gives the content's natural size, which is needed
        // because the popup is not laid out yet when its position is computed.
        mContentView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        // Example: an anchor at screen x 100 that is 60 wide, and content 200 wide, give x = 100 -
        // (100 - 30) = 30, so both centres sit at 130. y puts the popup's bottom edge on the
        // anchor's top.
        val loc = IntArray(2)
        v.getLocationOnScreen(loc)
        // Centered horizontally above the anchor view
        val x = loc[0] - (mContentView.measuredWidth / 2 - v.width / 2)
        val y = loc[1] - mContentView.measuredHeight
        showAtLocation(v, Gravity.NO_GRAVITY, x, y)
    }

    fun setOnImgPopWindowClickListener(listener: OnImgPopWindowClickListener?) {
        this.clickListener = listener
    }

    interface OnImgPopWindowClickListener {
        fun onCropClick()
        fun onReplaceClick()
    }
}
