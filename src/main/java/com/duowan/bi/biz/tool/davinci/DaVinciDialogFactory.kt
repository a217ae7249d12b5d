package com.duowan.bi.biz.tool.davinci

import android.app.Activity
import android.content.DialogInterface

import com.dralavo.davinci.DialogFactory
import com.duowan.bi.view.LoadingDialog2

/**
 * Gives the Davinci editor the app's own loading dialog. Alert dialogs keep the interface's default.
 */
class DaVinciDialogFactory : DialogFactory {

    class LoadingDialogWrapper(private val activity: Activity) : DialogFactory.IDialog {
        private var loadingDialog: LoadingDialog2? = null

        override fun show(message: String?, imgResId: Int, cancelListener: DialogInterface.OnCancelListener?) {
            // One dialog per wrapper: a second show updates the text of the one already built.
            val dialog = loadingDialog ?: LoadingDialog2(activity, message).also { loadingDialog = it }
            dialog.setMessage(message)
            if (imgResId != 0) {
                dialog.setImage(imgResId)
            }
            // The loading dialog can't be cancelled unless the editor asks to hear of it.
            dialog.dialog.setCancelable(cancelListener != null)
            dialog.dialog.setOnCancelListener(cancelListener)
            dialog.show()
        }

        override fun dismiss() {
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
        }
    }

    override fun createProgressDialog(activity: Activity): DialogFactory.IDialog {
        return LoadingDialogWrapper(activity)
    }
}
