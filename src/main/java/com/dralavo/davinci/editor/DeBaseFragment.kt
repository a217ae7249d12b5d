/*
 * Base fragment with progress-dialog, toast and alert helpers for its subclasses. Each helper does
 * nothing when the fragment has no activity or context, or when DavinciComponents supplies no
 * dialog factory.
 */
package com.dralavo.davinci.editor

import android.content.DialogInterface
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.dralavo.davinci.DialogFactory
import com.dralavo.davinci.R

abstract class DeBaseFragment : Fragment() {

    /**
     * Created on the first show and reused afterwards; hiding before any show does nothing.
     */
    private var progressDialog: DialogFactory.IDialog? = null

    /**
     * Uses the default segment-progress icon.
     */
    protected fun showProgressDialog(msg: String) = showProgressDialog(msg, R.drawable.davinci_make_segment_progress)

    protected fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    protected fun showProgressDialog(msg: String, iconId: Int) {
        activity?.run {
            // A factory call is made only while no dialog is cached; once one exists, this line
            // leaves it unchanged.
            progressDialog ?: DavinciComponents.Provider.provideDialogFactory()?.createProgressDialog(this)?.run {
                progressDialog = this
            }

            progressDialog?.let {
                it.show(msg, iconId)
            }
        }
    }

    protected fun showMessage(resId: Int, vararg formatArgs: Any) {
        context?.run {
            Toast.makeText(this, getString(resId, *formatArgs), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the positive text and listener are required; every other argument goes through to the
     * factory as given.
     */
    protected fun showDialog(
        title: String? = null,
        message: String? = null,
        positiveText: String,
        positiveListener: (dialog: DialogInterface, which: Int) -> Unit,
        negativeButton: String? = null,
        negativeListener: ((dialog: DialogInterface, which: Int) -> Unit)? = null,
        cancelListener: DialogInterface.OnCancelListener? = null
    ) {
        activity?.let {
            DavinciComponents.Provider.provideDialogFactory()
                    ?.showDialog(it, title, message, positiveText, positiveListener, negativeButton, negativeListener, cancelListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
