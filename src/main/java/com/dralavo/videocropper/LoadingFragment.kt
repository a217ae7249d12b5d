/*
 * A full-screen dialog fragment with a transparent, undimmed background that shows a spinning
 * image and a title while work runs. Callers use showLoading to show it through the activity's
 * fragment manager, and hide to stop the animation, notify the listeners and dismiss it. The
 * creating and showing flags are set together in show and cleared as the view is built or torn
 * down. As a result, a second show during creation is refused and isShowing follows the dialog's
 * life. Both dismiss paths end in the base class's dismissAllowingStateLoss.
 */
package com.dralavo.videocropper

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import tv.athena.klog.api.KLog

open class LoadingFragment : DialogFragment() {

    private var title: String = ""
    private var rootView: View? = null
    private var loadingView: View? = null
    private var titleView: TextView? = null
    private lateinit var anim: Animation
    /**
     * True from a successful super.show until onCreateView, onViewCreated, onDestroyView or
     * onDetach clears it; show refuses to run while it is set.
     */
    private var creating: Boolean = false
    private var showing = false
    private var cancelOnTouchOutside = false

    private var loadingListener: IVeLoadingListener? = null
    private var cancelListener: IVeLoadingCancelListener? = null

    /**
     * Applies fullscreen flags and sticky immersive flags that hide the navigation bar, then the
     * outside-touch setting. It needs the dialog's window, so it is called from onViewCreated.
     */
    private fun setupDialogWindow() {
        dialog?.apply {
            window?.run {
                setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)
                this.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        }
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    /**
     * 显示等待动画
     *
     * @param activity activity
     * @param tag 最好传产品名+Loading
     */
    fun showLoading(activity: FragmentActivity, tag: String) {
        // A finishing activity returns at once, and no listener is called.
        if (activity.isFinishing) {
            return
        }

        try {
            val tagName = if (TextUtils.isEmpty(tag)) "common_progress_loading" else tag
            show(activity.supportFragmentManager, tagName)
            loadingListener?.onShow()
        } catch (ex: Exception) {
            KLog.error(TAG, "loading dialog show failed:$ex")
        }
    }

    /**
     * Routed to the base class's state-loss variant, so a plain dismiss also works after the
     * manager has saved state; any throwable is logged and swallowed.
     */
    override fun dismiss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            KLog.info(TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            KLog.info(TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    /**
     * The animation stops and both listeners are told of the dismiss before the dialog goes away.
     */
    fun hide() {
        try {
            loadingView?.clearAnimation()
            loadingListener?.onDismiss()
            cancelListener?.onDismiss(this)
            dismiss()
            KLog.info(TAG, "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(), tag)
        } catch (ex: Exception) {
            KLog.error(TAG, "loading dialog hide failed:$ex")
        }
    }

    fun isShowing() = showing

    override fun onAttach(context: Context) {
        super.onAttach(context)
        KLog.debug(TAG, "onAttach! ")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        creating = false
        // The window background is made transparent so that only the inflated layout shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView = inflater.inflate(R.layout.vc_fragment_loading, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        showing = false
        KLog.info(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        KLog.info(TAG, "onDetach! ")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        cancelListener?.onDismiss(this)
    }

    override fun onPause() {
        super.onPause()
        loadingView?.clearAnimation()
    }

    /**
     * The rotation runs only while the fragment is resumed. Pausing clears it, and resuming
     * restarts it with the animation loaded in onViewCreated, which runs before onResume.
     */
    override fun onResume() {
        super.onResume()
        loadingView?.startAnimation(anim)
    }

    override fun onStart() {
        super.onStart()
        // A zero dim amount leaves the screen behind the dialog undarkened, and the edited
        // attributes are written back to the window so they take effect.
        dialog?.window?.attributes?.apply {
            dimAmount = 0.0f
        }?.also {
            dialog?.window?.attributes = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
        loadingView = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)
        anim = AnimationUtils.loadAnimation(context, R.anim.vc_view_rotation_self)
        anim.interpolator = LinearInterpolator()
        setupDialogWindow()
        titleView?.text = title
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (creating) {
            KLog.warn(TAG, "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }

        // Committing a transaction after state is saved, or on a destroyed manager, would fail, so
        // the method returns with a warning instead.
        if (manager.isStateSaved || manager.isDestroyed) {
            KLog.warn(TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
            return
        }

        // If the fragment is already attached and its dialog is live, it is simply shown again.
        // Without a dialog, the stale entry is removed first so that super.show can add it afresh.
        if (isAdded || manager.fragments.contains(this)) {
            if (dialog != null) {
                manager.beginTransaction().show(this).commit()
                KLog.info(TAG, "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                return
            }

            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            KLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }

        try {
            KLog.info(TAG, "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            super.show(manager, tag)

            // The flags are set only after super.show returns; if it throws, both stay unchanged.
            creating = true
            showing = true
        } catch (e: Throwable) {
            KLog.info(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    interface IVeLoadingListener {
        fun onShow()

        fun onDismiss()
    }

    interface IVeLoadingCancelListener {
        fun onDismiss(dialog: LoadingFragment)
    }

    companion object {

        private const val TAG = "LoadingFragment"
    }
}
