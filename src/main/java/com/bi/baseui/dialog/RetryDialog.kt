/*
 * Modal retry prompt: each show call stores the click action, an optional dismiss action and the
 * texts, marks the dialog non-cancelable and shows it under the tag RetryDialog. The texts reach
 * the views in bindViews when the view is created, so they must be set before showing. The button
 * runs the click action only when the network is available and otherwise shows a toast. The close
 * button, the button and the back key all dismiss, and every dismissal runs the dismiss action if
 * one was given.
 */
package com.bi.baseui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bi.basesdk.util.NetworkUtils
import com.bi.baseui.R
import tv.athena.util.toast.ToastUtil
import tv.athena.util.RuntimeInfo

class RetryDialog : DialogFragment() {

    private var started = false

    private var clickRunnable: Runnable? = null
    private var dismissRunnable: Runnable? = null
    private var title = ""
    private var btnText = ""
    private var confirmed = false

    /**
     * Wraps the window to its content and dims what lies behind by 0.7.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val win = dialog?.window
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val lp = win?.attributes
        lp?.dimAmount = 0.7f // 背景灰度
        win?.attributes = lp
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        @Suppress("DEPRECATION")
        dialog.window?.let {
            it.setGravity(Gravity.CENTER)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Requested here because a window feature must be requested before content is set on
            // the window.
            it.requestFeature(Window.FEATURE_NO_TITLE)        //设置无标题
        }
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // With isCancelable false the dialog ignores back on its own, so this listener is
                // what lets back close it. It acts only on key-up and removes itself first, so one
                // press cannot dismiss twice.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event != null &&
                        event.action == KeyEvent.ACTION_UP) {
                    dialog.setOnKeyListener(null)
                    dismissAllowingStateLoss()
                    return true
                }
                return false
            }
        })
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_dialog_retry, container, false)
    }

    /**
     * Cleared on destroy so the fragment stops holding the caller's click action; dismissRunnable
     * is kept.
     */
    override fun onDestroy() {
        super.onDestroy()
        clickRunnable = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (dismissRunnable != null) {
            dismissRunnable!!.run()
        }
    }

    override fun onStart() {
        super.onStart()
        // The first start plays the full window animation. Later starts, such as returning from
        // the background, switch to the exit-only style so the entry does not replay.
        if (!started) {
            started = true
            dialog?.window?.setWindowAnimations(R.style.DialogAnimation)
        } else {
            dialog?.window?.setWindowAnimations(R.style.DialogAnimationOnlyExit)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        view.findViewById<View>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        val tvTitle = view.findViewById<TextView>(R.id.title)
        tvTitle.text = title

        val tvBtnText = view.findViewById<TextView>(R.id.btn_text)
        tvBtnText.text = btnText
        tvBtnText.setOnClickListener {
            // The click action runs before dismiss, so with showWithDismissCallback the order is
            // click action, then dismiss action.
            if (NetworkUtils.isNetworkAvailable(RuntimeInfo.sAppContext)) {
                clickRunnable?.run()
                confirmed = true
                dismiss()
            } else {
                ToastUtil.showToast(R.string.no_net)
            }
        }
    }

    fun showWithFlag(fragmentManager: FragmentManager, clickRunnable: Runnable, title: String, btnText: String, flag: Boolean,type: Int, level: Int, timeout: Long, templateId: String) {
        this.clickRunnable = clickRunnable
        this.title = title
        this.btnText = btnText
        isCancelable = false
        show(fragmentManager, "RetryDialog")
    }

    fun showWithClickAction(fragmentManager: FragmentManager, clickRunnable: Runnable, title: String, btnText: String, type: Int, level: Int, timeout: Long, templateId: String) {
        this.clickRunnable = clickRunnable
        this.title = title
        this.btnText = btnText
        isCancelable = false
        show(fragmentManager, "RetryDialog")
    }

    /**
     * This is the only variant that sets dismissRunnable; the others leave any earlier value in
     * place.
     */
    fun showWithDismissCallback(fragmentManager: FragmentManager, clickRunnable: Runnable, dismissRunnable: Runnable?, title: String, btnText: String, type: Int, level: Int, timeout: Long, templateId: String) {
        this.clickRunnable = clickRunnable
        this.dismissRunnable = dismissRunnable
        this.title = title
        this.btnText = btnText
        isCancelable = false
        show(fragmentManager, "RetryDialog")
    }
}
