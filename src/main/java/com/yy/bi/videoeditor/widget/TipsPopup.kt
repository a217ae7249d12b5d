/*
 * Shows a wrap-content popup holding one text view, centered horizontally above an anchor view.
 * The constructor inflates the layout and sets a transparent background with outside touches
 * enabled; showTips sets the text, measures the content, then places it from the anchor's screen
 * position.
 */
package com.yy.bi.videoeditor.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.yy.bi.videoeditor.R

/**
 * 在锚点 View 上方居中显示一段提示文字的弹窗
 */
class TipsPopup(context: Context) : PopupWindow(context) {

    private val tipsText: TextView

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.video_editor_popup_tips, null)
        setContentView(contentView)
        width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        tipsText = contentView.findViewById(R.id.tips_text)
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    fun showTips(view: View, text: String) {

        tipsText.text = text
        // The popup is not laid out yet, so it is measured with unbounded specs here to get the
        // size used below.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        val rect= IntArray(2)
        view.getLocationOnScreen(rect)

        // Aligns centers: anchor at x=100 with width 60 and popup width 200 gives 100 - (100 - 30)
        // = 30, so both centers sit at 130.
        var xpos=rect[0] - (contentView.measuredWidth / 2 - view.width / 2)
        // The y value puts the popup's bottom edge at the anchor's top edge.
        showAtLocation(view, Gravity.NO_GRAVITY, xpos, rect[1] - contentView.measuredHeight)
    }

}
