/*
 * A dialog showing a loading layout with an optional message on a transparent background. The
 * message can be set before or after the dialog is shown: it is kept in a field and applied again
 * in onCreate, once the layout exists. A null message hides the text view, and a non-null one
 * shows it.
 */
package com.bi.musicstore.music.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.bi.musicstore.R

class MSLoadingDialog : Dialog {


    private var message: CharSequence? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_common_loading_dialog)
        // Clears the window background so that only the layout's own drawing shows.
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        setMessage(message)
    }

    fun setMessage(@StringRes message: Int) {
        setMessage(context.resources.getText(message))
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        // Before onCreate the text view does not exist yet, so the ?. skips the update and only
        // the field keeps the message.
        findViewById<TextView>(R.id.messageTv)?.apply {
            text = message
            visibility = if(message == null) View.GONE else View.VISIBLE
        }
    }
}
