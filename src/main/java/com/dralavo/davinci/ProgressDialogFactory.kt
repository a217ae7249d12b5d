/*
 * Supplies DialogFactory with the platform ProgressDialog for progress and the interface's
 * AlertDialog default for alerts. createProgressDialog returns a new wrapper on each call, so
 * separate callers never share a dialog.
 */
package com.dralavo.davinci

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface

class ProgressDialogFactory : DialogFactory {

    class ProgressDialogWrapper(private val activity: Activity) : DialogFactory.IDialog {
        private var progressDialog: ProgressDialog? = null

        /**
         * The ProgressDialog is created on the first show and reused, with its message and cancel
         * listener replaced on each call.
         */
        override fun show(message: String?, imgResId: Int, cancelListener: DialogInterface.OnCancelListener?) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity)
            }
            progressDialog?.run {
                setMessage(message)
                setOnCancelListener(cancelListener)
                show()
            }
        }

        override fun dismiss() {
            // Does nothing if show was never called.
            progressDialog?.dismiss()
        }
    }


    override fun createProgressDialog(activity: Activity): DialogFactory.IDialog {
        return ProgressDialogWrapper(activity)
    }

    override fun showDialog(activity: Activity, title: String?, content: String?, positiveText: String, positiveListener: (DialogInterface, Int) -> Unit, negativeText: String?, negativeListener: ((DialogInterface, Int) -> Unit)?, onCancelListener: DialogInterface.OnCancelListener?) {
        // The override keeps the interface's default arguments, so callers may still omit title,
        // content and the negative options.
        super.showDialog(activity, title, content, positiveText, positiveListener, negativeText, negativeListener, onCancelListener)
    }

}
