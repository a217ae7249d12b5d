/*
 * Shows where an exported user-info file was saved and lets the user share it through the system
 * chooser. Starter.start puts the path in an intent extra, and initData reads it and shows it.
 * filePathView is assigned only in initViews, so if initViews has not run, the path is silently
 * left unshown. Sharing sends ACTION_SEND with a URI built by FileUriHelper.
 */
package com.duowan.bi.me

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.StrictMode
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.utils.FileUriHelper
import org.greenrobot.eventbus.EventBus
import java.io.File

class UserInfoExportResultActivity : BaseActivity(), View.OnClickListener {

    private var shareButton: View? = null
    private var filePathView: TextView? = null
    private var filePath: String? = null

    // Installs a fresh VM policy so that sharing a file URI does not trigger StrictMode.
    @SuppressLint("ObsoleteSdkInt")
    private fun enableFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }

    /**
     * A null or empty path returns here, so the !! below is only reached with a non-empty path.
     */
    fun shareFile(context: Context, filePath: String?) {
        if (TextUtils.isEmpty(filePath)) {
            return
        }
        enableFileUriExposure()
        val intent = Intent(Intent.ACTION_SEND)
        // NEW_TASK lets this start an activity even when the context passed in is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(
            Intent.EXTRA_STREAM,
            FileUriHelper.getUri(context, File(filePath!!))
        )
        // The wildcard type lets the chooser offer every app that accepts ACTION_SEND, whatever
        // the file holds.
        intent.type = "*/*"
        context.startActivity(Intent.createChooser(intent, "分享"))
    }

    override fun initData() {
        super.initData()
        filePath = intent.getStringExtra(EXTRA_FILE_PATH)
        setTitleText("个人信息下载")
        // A missing or empty extra leaves the path view as the layout set it, and a share click
        // then does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            filePathView?.text = filePath
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        // shareButton is assigned in initViews, so initViews must run before this.
        shareButton!!.setOnClickListener(this)
    }

    override fun initViews(): Boolean {
        setContentView(R.layout.user_info_export_result_activity)
        shareButton = findViewById(R.id.share_btn)
        filePathView = findViewById(R.id.file_path_tv)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun getPageId(): Int = 4

    override fun onClick(v: View?) {
        shareFile(this, filePath)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object Starter {
        private const val EXTRA_FILE_PATH = "extra_file_path"
        /**
         * extraKey exposes the private extra name so code outside the companion can read or write
         * the same extra.
         */
        val extraKey: String
            get() = EXTRA_FILE_PATH

        /**
         * filePath may be null; the receiving activity then shows no path and sharing does
         * nothing.
         */
        fun start(act: Activity, filePath: String?) {
            val intent = Intent(act, UserInfoExportResultActivity::class.java)
            intent.putExtra(extraKey, filePath)
            act.startActivity(intent)
        }
    }
}
