/*
 * Dismisses the wrapped dialog whenever the view it listens to is clicked.
 */
package com.bi.minivideo.main.music.ui

import androidx.appcompat.app.AlertDialog
import android.view.View

internal class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
