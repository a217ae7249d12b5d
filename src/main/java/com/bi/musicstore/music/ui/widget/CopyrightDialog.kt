/*
 * A dialog with a fixed layout that is 80% of the screen wide and has two text buttons. Button
 * clicks are forwarded to one DialogInterface.OnClickListener as BUTTON_NEGATIVE or
 * BUTTON_POSITIVE, with this dialog as the DialogInterface. The dialog does not dismiss itself on
 * a click, so the listener decides what happens. It registers itself as its own dismiss listener,
 * and its onDismiss does nothing.
 */
package com.bi.musicstore.music.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bi.musicstore.R
import tv.athena.util.common.ScreenUtils

class CopyrightDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.MusicStoreCopyrightDialogStyle) : Dialog(context, themeResId), View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Null until setBtnClickListener is called; clicks made before then are ignored.
     */
    private var btnClickListener: DialogInterface.OnClickListener? = null

    init {
        setContentView(R.layout.music_store_dialog_copyright)

        val rootLl = findViewById<LinearLayout>(R.id.rootLl)
        // The root is 80% of ScreenUtils.getScreenWidth() wide and wraps its content in height.
        rootLl.layoutParams = FrameLayout.LayoutParams((ScreenUtils.getScreenWidth() * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        findViewById<TextView>(R.id.negativeTv).setOnClickListener(this)
        findViewById<TextView>(R.id.positiveTv).setOnClickListener(this)

        setOnDismissListener(this)
    }

    fun setBtnClickListener(listener: DialogInterface.OnClickListener) {
        btnClickListener = listener
    }

    override fun onClick(v: View) {
        // Matches the clicked view against each button, looked up again on every click; any other
        // view does nothing.
        if (v == findViewById<TextView>(R.id.negativeTv)) {
            btnClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        } else if (v == findViewById<TextView>(R.id.positiveTv)) {
            btnClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }

    }

    override fun onDismiss(dialog: DialogInterface?) {

    }

}
