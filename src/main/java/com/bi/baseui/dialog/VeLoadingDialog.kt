/*
 * Full-screen loading overlay built on BaseDialogFragment. onViewCreated finds the spinner and
 * title in the inflated layout, loads a linear rotation and applies immersive window flags, and
 * the rotation then runs between onResume and onPause. The window is transparent and undimmed.
 * title is copied into the view only once, so it must be set before the view is created.
 */
package com.bi.baseui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import com.bi.baseui.R
import com.bi.baseui.basecomponent.BaseDialogFragment

class VeLoadingDialog : BaseDialogFragment(){
    private var titleView : TextView? = null;
    private var loadingImage : View? = null;
    private var rootView : View? = null;

    /**
     * Passed to setCanceledOnTouchOutside; while false, taps outside do not close the dialog.
     */
    private var cancelableOnTouchOutside: Boolean = false

    private lateinit var anim: Animation
    var title: String = ""

    private fun applyFullScreenFlags() {
        dialog?.window?.run {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Sticky immersive mode with hidden navigation lets the bars reappear briefly on a
            // swipe while the layout stays stable.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
        dialog?.setCanceledOnTouchOutside(cancelableOnTouchOutside)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        rootView = inflater.inflate(R.layout.layout_ve_loading, container, false)
        return rootView;
    }

    override fun onPause() {
        super.onPause()
        loadingImage?.clearAnimation()
    }

    /**
     * anim is assigned in onViewCreated, which runs before onResume, so the lateinit is already
     * set here.
     */
    override fun onResume() {
        super.onResume()
        loadingImage?.startAnimation(anim)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.attributes?.let {
                // A zero dim amount leaves the content behind fully visible.
                it.dimAmount = 0.0f
                dialog?.window?.attributes = it
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingImage = rootView?.findViewById(R.id.ve_loading_img);
        titleView = rootView?.findViewById(R.id.ve_loading_title);
        anim = AnimationUtils.loadAnimation(context, R.anim.view_rotation_self)
        anim.interpolator = LinearInterpolator()
        applyFullScreenFlags()
        titleView?.text = title
    }

    interface IVeLoadingListener {
        fun onShow()
        fun onDismiss()
    }

    interface IVeLoadingCancelListener {
        fun onDismiss(dialog: VeLoadingDialog)
    }
}
