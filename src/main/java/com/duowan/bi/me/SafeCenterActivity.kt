/*
 * Lets the user request log-off after two confirmation dialogs. A click on the log-off row opens
 * confirmLogOff, whose continue button opens confirmLogOffAgain, whose confirm button calls
 * SafeCenterViewModel.requestLogOff. The answer comes back through logoffResult, which
 * bindListeners observes. A response logs the user out locally, posts CacheClearEvent and closes
 * the page, while null shows a failure toast.
 */
package com.duowan.bi.me

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.ebevent.CacheClearEvent
import com.duowan.bi.me.viewmodel.SafeCenterViewModel
import com.duowan.bi.model.UserModel
import com.duowan.bi.view.ConfirmDialog2
import com.duowan.bi.view.ToastUtil
import com.duowan.bi.wup.ZB.LogoffRsp
import org.greenrobot.eventbus.EventBus

class SafeCenterActivity : BaseActivity(), View.OnClickListener {

    private lateinit var safeCenterViewModel: SafeCenterViewModel

    override fun getPageId(): Int = 4

    /**
     * Needs the layout from initViews, since logOffLayout is looked up here.
     */
    override fun bindListeners() {
        findViewById<LinearLayout>(R.id.logOffLayout).setOnClickListener(this)
        // Scoped to this activity, so the same view model, and any request in flight, outlives a
        // configuration change.
        safeCenterViewModel = ViewModelProviders.of(this).get(SafeCenterViewModel::class.java)
        safeCenterViewModel.logoffResult.observe(this, object : Observer<LogoffRsp> {
            override fun onChanged(rsp: LogoffRsp?) {
                // A non-null response counts as success; the view model posts null for each failed
                // response.
                rsp?.apply {
                    ToastUtil.showSuccess(R.string.str_log_off_success)
                    UserModel.logout(this@SafeCenterActivity)
                    EventBus.getDefault().post(CacheClearEvent())
                    finish()
                } ?: ToastUtil.showError(R.string.str_log_off_fail)
            }
        })
    }

    /**
     * First confirmation step. The positive (right) button only opens the second dialog, so no
     * request is ever sent from here.
     */
    private fun confirmLogOff() {
        ConfirmDialog2(this).setTitle(R.string.str_log_off_account)
            .setMessage(R.string.str_log_off_tip1)
            .setPositiveButton(R.string.str_continue).setNegativeButton(R.string.cancel)
            .setOnButtonClickListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    when (which) {
                        // The first dialog is dismissed before the second opens, so the two never
                        // stack.
                        ConfirmDialog2.BUTTON_RIGHT -> {
                            dialog.dismiss()
                            confirmLogOffAgain()
                        }
                        ConfirmDialog2.BUTTON_LEFT -> {
                            // Cancel only dismisses; nothing is sent.
                            dialog.dismiss()
                        }
                    }
                }
            }).show()
    }

    private fun confirmLogOffAgain() {
        // Second confirmation. Only the positive (right) button sends the log-off request; the
        // negative one just dismisses.
        ConfirmDialog2(this).setTitle(R.string.str_log_off_account)
            .setMessage(R.string.str_log_off_tip2)
            .setPositiveButton(R.string.str_log_off).setNegativeButton(R.string.cancel)
            .setOnButtonClickListener(object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    when (which) {
                        ConfirmDialog2.BUTTON_RIGHT -> {
                            dialog.dismiss()
                            // The dialog is gone before the request starts; the result arrives
                            // later through logoffResult.
                            safeCenterViewModel.requestLogOff()
                        }
                        ConfirmDialog2.BUTTON_LEFT -> {
                            dialog.dismiss()
                        }
                    }
                }
            }).show()
    }

    override fun initViews(): Boolean {
        setContentView(R.layout.safe_center_activity)
        setTitle(R.string.str_safe_center)
        return true
    }

    override fun onClick(v: View?) {
        // A null view gives a null id and matches no branch.
        when (v?.id) {
            R.id.logOffLayout -> {
                confirmLogOff()
            }
        }
    }

    /**
     * Starts the page with an intent that carries no extras; nothing needs to be passed in.
     */
    public companion object Launcher {
        public fun launch(
            ctx: Context
        ) {
            val intent = Intent(ctx, SafeCenterActivity::class.java)
            ctx.startActivity(intent)
        }
    }
}
