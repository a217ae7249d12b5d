/*
 * Base fragment that provides a network check with a toast, plus loading and progress dialogs.
 * Each dialog is created lazily on the hosting activity, kept in a field, and reused by later show
 * calls. The show methods do nothing when the fragment has no activity or the activity is
 * finishing or destroyed. Every show call replaces the dialog's cancel listener.
 */
package com.bi.musicstore.music.ui

import android.content.DialogInterface
import androidx.fragment.app.Fragment
import com.bi.musicstore.R
import com.bi.musicstore.music.ui.widget.MSLoadingDialog
import com.bi.musicstore.music.ui.widget.MSProgressDialog
import tv.athena.util.NetworkUtils
import tv.athena.util.toast.ToastUtil
import tv.athena.util.RuntimeInfo

open class MSBaseFragment : Fragment() {

    private var mLoadingDialog: MSLoadingDialog? = null
    private var mProgressDialog: MSProgressDialog? = null

    fun checkNetToast(): Boolean {
        // Uses the application context, so the check works even while the fragment is detached.
        val isAvailable = NetworkUtils.isNetworkAvailable(RuntimeInfo.sAppContext)
        if (!isAvailable) {
            ToastUtil.showToast(R.string.music_store_network_unavailable)
        }

        return isAvailable
    }

    fun hideLoadingDialog() {
        // Dismisses only a dialog that is showing. When the dialog was never created, the call
        // does nothing.
        if (mLoadingDialog?.isShowing == true) {
            mLoadingDialog?.dismiss()
        }
    }

    fun showLoadingDialog(onCancelListener: DialogInterface.OnCancelListener? = null) {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        if (mLoadingDialog == null) {
            mLoadingDialog = MSLoadingDialog(activity)
        }
        // Set on every call, so passing null clears a listener left by an earlier caller.
        mLoadingDialog?.setOnCancelListener(onCancelListener)
        mLoadingDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

    fun hideProgressDialog() {
        mProgressDialog?.dismiss()
    }

    fun showProgressDialog(progress: Int, onCancelListener: DialogInterface.OnCancelListener? = null) {
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        if (mProgressDialog == null) {
            // Message and outside-touch setup run only when the dialog is first created. The
            // initial 0 is overwritten right after by the requested progress.
            mProgressDialog = MSProgressDialog(activity).apply {
                setMessage(context.getString(R.string.music_store_loading))
                setCanceledOnTouchOutside(false)
                this.progress = 0
            }
        }
        mProgressDialog?.setOnCancelListener(onCancelListener)
        // Progress is updated even when the dialog is already visible. Calls with 30 and then 60
        // move the same dialog without showing it again.
        mProgressDialog?.progress = progress
        mProgressDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

}
