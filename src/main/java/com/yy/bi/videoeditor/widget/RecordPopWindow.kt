/*
 * Single-action popup: a tap anywhere on its content calls onReplaceClick and dismisses it. It
 * shows itself from the constructor, centred above the anchor. The listener is read at click time,
 * so it can be set after construction.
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
import com.duowan.bi.view.DensityUtil2
import com.yy.bi.videoeditor.R

class RecordPopWindow(context: Context?, v: View) : PopupWindow(context) {
    var clickListener: OnRecordPopWindowClickListener? = null
        private set

    init {
        val mContentView = LayoutInflater.from(context)
            .inflate(R.layout.video_editor_record_pop_window, null, false)
        contentView = mContentView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The whole root view acts as the replace button, so the entire popup is one tap target.
        val replaceBt = mContentView.findViewById<View>(R.id.pop_window_root)
        replaceBt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickListener?.onReplaceClick()
                dismiss()
            }
        })

        // UNSPECIFIED specs give the content's natural size, which is needed before the popup has
        // been laid out.
        mContentView.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ), View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )
        // y = anchor top - content height - DensityUtil2.dip2px(6.0), so the popup sits that many
        // pixels above the anchor instead of touching it. x centres it on the anchor, as in the
        // other popup.
        val loc = IntArray(2)
        v.getLocationOnScreen(loc)
        // Centered horizontally above the anchor view, with a small gap
        val x = loc[0] - (mContentView.measuredWidth / 2 - v.width / 2)
        val y = loc[1] - mContentView.measuredHeight - DensityUtil2.dip2px(6.0)
        showAtLocation(v, Gravity.NO_GRAVITY, x, y)
    }

    fun setOnRecordPopWindowClickListener(listener: OnRecordPopWindowClickListener?) {
        this.clickListener = listener
    }

    interface OnRecordPopWindowClickListener {
        fun onReplaceClick()
    }
}
