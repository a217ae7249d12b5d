/*
 * An edit text that intercepts the back key in onKeyPreIme, before the input method can act on it.
 * It reports only the down event to the listener, so each press gives one callback.
 */
package com.bi.minivideo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * 自定义的输入框,可监听返回键
 */
class KeyListenerEditText : AppCompatEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var keyPressedListener: OnKeyPressedListener? = null


    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyPressedListener?.let {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    // 监听返回键(按下状态的返回键)
                    it.onBackPressed(this)
                }
            }
            // Returns true for both down and up back events, even with no listener set, so the
            // input method never receives the back key from this field.
            return true
        }
        return false
    }

    /**
     * 设置键盘监听器
     */
    fun setKeyPressedListener(listener: OnKeyPressedListener) {
        this.keyPressedListener = listener
    }

}
