/*
 * A dialog that shows an integer percentage in a CircleProgressView, both as an arc and as text,
 * with an optional message below. Progress and message are kept in fields so they can be set
 * before the dialog is shown; onCreate applies both again after setting the layout. A null message
 * hides its text view.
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
import java.util.Locale

class MSProgressDialog : Dialog {


    private var message: CharSequence? = null

    var progress: Int = 0
        set(value) {
            field = value
            // Converts the percentage to a fraction: 42 gives 0.42. Out-of-range values are
            // handled by setProgress: 150 caps at 1, and -20 becomes 0.2, while the text still
            // shows the raw value.
            findViewById<CircleProgressView?>(R.id.circleProgressView)?.setProgress(value / 100f)
            findViewById<CircleProgressView?>(R.id.circleProgressView)?.apply {
                // Locale.US keeps the digits ASCII whatever the device locale is; 42 is shown as
                // "42%".
                text = String.format(Locale.US, "%d%%", value)
            }
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_store_common_progress_dialog)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        // Assigning the property to itself runs the setter, which pushes a progress set before
        // onCreate to the view that now exists.
        progress = progress
        setMessage(message)
    }

    fun setMessage(@StringRes message: Int) {
        setMessage(context.resources.getText(message))
    }

    fun setMessage(message: CharSequence?) {
        this.message = message
        findViewById<TextView>(R.id.messageTv)?.apply {
            this.text = message
            this.visibility = if(message == null) View.GONE else View.VISIBLE
        }
    }
}
