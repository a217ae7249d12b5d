/*
 * A text field that shows a clear icon at its end only while it holds text, and passes taps on
 * that icon to a listener that can be set. A text watcher refreshes the icon after each edit. The
 * touch handler consumes a finger lifted over the icon's strip. The companion's listener empties
 * the text.
 */
package com.bi.musicstore.music.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * A text field with a clear icon at its end while it holds text; a tap on the icon goes to the
 * smart-icon listener (by default it clears the text).
 */
class EasyClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    interface SmartIconClickListener {
        fun onSmartIconClick(editText: EasyClearEditText)
    }

    private var smartIconClickListener: SmartIconClickListener? = null
    private val clearIcon = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel)

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateIcon()
        })
        // Covers text already set by the superclass constructor, before the watcher existed.
        updateIcon()
    }

    fun setSmartIconClickListener(listener: SmartIconClickListener?) {
        smartIconClickListener = listener
    }

    private fun updateIcon() {
        val icon = if (text.isNullOrEmpty()) null else clearIcon
        // setCompoundDrawables draws with the bounds as given, so the icon is sized here as a
        // square one line high.
        icon?.setBounds(0, 0, lineHeight, lineHeight)
        setCompoundDrawables(null, null, icon, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Index 2 is the right-hand drawable, which is non-null only while there is text.
        val icon = compoundDrawables[2]
        // With width 500, paddingRight 20 and a 40-wide icon, a lift at x 440 or more hits the
        // icon; down and move events still reach the normal handling.
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - icon.bounds.width()
        ) {
            smartIconClickListener?.onSmartIconClick(this)
            return true
        }
        return super.onTouchEvent(event)
    }

    companion object {
        @JvmStatic
        fun getDefaultSmartIconClickListener(): SmartIconClickListener = object : SmartIconClickListener {
            override fun onSmartIconClick(editText: EasyClearEditText) {
                editText.setText("")
            }
        }
    }
}
