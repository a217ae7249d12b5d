/*
 * Defines how the editor creates progress dialogs and, through a default method, simple alert
 * dialogs with one or two buttons. Implementations must supply createProgressDialog. showDialog
 * builds an AlertDialog from its arguments and can be inherited as is.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

interface DialogFactory {

    interface IDialog {
        fun show(message: String?, imgResId: Int, cancelListener: DialogInterface.OnCancelListener? = null)
        fun dismiss()
    }

    fun createProgressDialog(activity: Activity): IDialog

    fun showDialog(activity: Activity, title: String? = null, content: String? = null,
                   positiveText: String,
                   positiveListener: (DialogInterface, Int) -> Unit,
                   negativeText: String? = null,
                   negativeListener: ((DialogInterface, Int) -> Unit)? = null,
                   onCancelListener: DialogInterface.OnCancelListener? = null) {
        if (activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(content)
        builder.setPositiveButton(positiveText, FunctionClickListener(positiveListener))
        title?.let { builder.setTitle(title) }
        // The negative button appears only when negativeText is given; with a null
        // negativeListener, that button just dismisses the dialog.
        negativeText?.let { negativeText: String ->
            builder.setNegativeButton(negativeText, negativeListener?.let { FunctionClickListener(it) })
        }
        onCancelListener?.let { onCancelListener ->
            builder.setOnCancelListener(onCancelListener)
        }
        // Any exception from create or show is caught and dropped, so the caller sees no dialog
        // and no error.
        try {
            builder.create().show()
        } catch (e: Exception) {
        }
    }

}
