/*
 * Hosts the publish dialog as a child fragment and passes its cover and publish events on to an
 * OnPublishClickListener. onActivityCreated gets or builds the dialog from the draft id and source
 * that HiidoParamsManager supplies, and installs a forwarding callback; showDialog does nothing
 * before that has run. showDialog, hideDialog and setCoverImage then drive the dialog, and the
 * publishing flag backs isShowingDialog. Events that arrive before setListener is called are
 * dropped.
 */
package com.bi.minivideo.main.camera.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.statistic.HiidoParamsManager
import com.yy.mobile.util.log.MLog

class VideoPublishFragment : Fragment() {

    private var publishDialog: PublishDialogFragment? = null
    private lateinit var rootView: View
    private var listener: OnPublishClickListener? = null
    /**
     * Set by showDialog, cleared by hideDialog, and seeded from isAdded in onActivityCreated. It
     * is cleared even when the dialog's own dismiss declines to close it, so isShowingDialog can
     * then return false while the dialog is still on screen.
     */
    private var publishing = false

    fun isShowingDialog(): Boolean {
        return publishing
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        publishDialog =
            PublishDialogFragment.getOrCreate(childFragmentManager, HiidoParamsManager.getDraftId(), HiidoParamsManager.getFrom())
        publishing = publishDialog!!.isAdded
        publishDialog!!.setPublishCallback(object : OnPublishCallback {
            override fun chooseCover() {
                listener?.chooseCover()
            }

            override fun onPublishClick(isPrivate: Boolean, saveLocal: Boolean, publishText: String) {
                listener?.onPublishClick(isPrivate, saveLocal, publishText)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_video_publish, container, false)
        return rootView
    }

    /**
     * Shows the publish dialog (once created in onActivityCreated).
     */
    fun showDialog() {
        val dialog = publishDialog ?: return
        // Adds the dialog only once; later calls only set the flag.
        if (!dialog.isAdded) {
            dialog.show(childFragmentManager, TAG_DIALOG)
        }
        publishing = true
    }

    fun hideDialog(cancel: Boolean) {
        MLog.info(TAG, "Hide")
        publishing = false
        publishDialog?.dismiss()
    }

    fun setCoverImage(coverImagePath: String) {
        publishDialog?.loadCover(coverImagePath)
    }

    companion object {
        private const val TAG = "VideoPublishFragment"
        private const val TAG_DIALOG = "publish_dialog"
    }

    fun setListener(listener: OnPublishClickListener) {
        this.listener = listener
    }
}
