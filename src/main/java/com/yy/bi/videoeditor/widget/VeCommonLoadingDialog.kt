/*
 * Full-screen loading dialog with no dimming, a spinning image and an optional message.
 * showLoading picks a tag and shows the dialog through the base class's guarded show; hide stops
 * the spinner, notifies the listeners and dismisses. The spinner runs only between onResume and
 * onPause. message can be set before or after the view exists, because onViewCreated copies it
 * into the title.
 */
package com.yy.bi.videoeditor.widget

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yy.bi.videoeditor.common.R
import tv.athena.klog.api.KLog

class VeCommonLoadingDialog : VeBaseDialogFragment() {

    companion object {
        private const val TAG = "VeLoadingDialog"
    }

    private var rootView: View? = null

    var message: String = ""
        set(value) {
            field = value
            titleView?.text = value
        }
    private var loadingImage: View? = null
    private var titleView: TextView? = null
    /**
     * Never changed in this class, so applyFullScreen always stops outside touches from cancelling
     * the dialog.
     */
    private var cancelOnTouchOutside = false
    private var loadingListener: IVeLoadingListener? = null
    var cancelListener: IVeLoadingCancelListener? = null
    /**
     * Created in onViewCreated, which runs before onResume starts the animation.
     */
    private lateinit var rotateAnimation: Animation

    /**
     * Hides the status bar with FLAG_FULLSCREEN and the navigation bar with immersive-sticky
     * flags, so a swipe shows the bars only briefly.
     */
    private fun applyFullScreen() {
        dialog?.apply {
            window?.apply {
                setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                val decorView = decorView
                val uiOption =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                decorView.systemUiVisibility = uiOption
            }
        }
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    /**
     * Stops the spinner and calls loadingListener before dismissing; any exception is only logged.
     */
    fun hide() {
        try {
            loadingImage?.clearAnimation()
            loadingListener?.onDismiss()
            // A created dialog (shown, or hidden while the host is stopped) notifies cancelListener from onDismiss
            // once it closes; otherwise it is called here.
            if (dialog == null) {
                cancelListener?.onDismiss(this)
            }
            dismiss()
            KLog.info(
                TAG, "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(),
                tag
            )
        } catch (e: Exception) {
            KLog.error(TAG, "loading dialog hide failed", e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView =
            inflater.inflate(R.layout.video_editor_common_loading_dialog, container, false)
        return rootView
    }

    /**
     * Runs when the created dialog closes, including a close started by hide's dismiss, and passes
     * this dialog to cancelListener.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        cancelListener?.onDismiss(this)
    }

    /**
     * The rotation is cleared here and restarted in onResume, so it runs only while the fragment
     * is resumed.
     */
    override fun onPause() {
        super.onPause()
        loadingImage?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingImage?.startAnimation(rotateAnimation)
    }

    override fun onStart() {
        super.onStart()
        // dimAmount 0 keeps the screen behind from darkening; writing the attributes back applies
        // the change.
        dialog?.window?.let { window ->
            window.attributes?.apply {
                dimAmount = 0.0f
                window.attributes = this
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyFullScreen()
        loadingImage = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)
        titleView?.text = message

        // Spins about the image centre (0.5 of its own size on each axis) once every 1500 ms,
        // forever and at constant speed.
        rotateAnimation = RotateAnimation(
            0f, 359f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAnimation.duration = 1500
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.interpolator = LinearInterpolator()
    }

    fun showLoading(activity: FragmentActivity, tag: String) {
        // A finishing or destroyed activity cannot host the fragment, so nothing is shown.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        try {
            // An empty tag falls back to "common_progress_loading".
            val mTag = if (TextUtils.isEmpty(tag)) {
                "common_progress_loading"
            } else {
                tag
            }
            show(activity.supportFragmentManager, mTag)
            loadingListener?.onShow()
        } catch (e: Exception) {
            KLog.error(TAG, "loading dialog show failed:$e")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface IVeLoadingListener {
        fun onShow()
        fun onDismiss()
    }

    interface IVeLoadingCancelListener {
        fun onDismiss(dialog: VeCommonLoadingDialog)
    }
}
