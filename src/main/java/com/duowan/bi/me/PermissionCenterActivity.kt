/*
 * Shows a permission center with five rows (album, local storage, camera, phone status, other),
 * and tapping any of them opens the app's system settings page. initViews sets the layout, and
 * bindListeners then finds each row in it, so the layout must be in place before the listeners are
 * bound.
 */
package com.duowan.bi.me

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.bibaselib.util.android.AndroidUtil

class PermissionCenterActivity : BaseActivity(), View.OnClickListener {

    override fun bindListeners() {
        findViewById<LinearLayout>(R.id.album_per).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.local_store_per).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.camera_per).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.phone_status_per).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.other_per).setOnClickListener(this)
    }

    override fun initViews(): Boolean {
        setContentView(R.layout.permission_center_activity)
        setTitle(R.string.str_permission_center)
        return true
    }

    override fun getPageId(): Int = 4

    /**
     * The clicked view is never checked, so every row leads to the same settings screen.
     */
    override fun onClick(v: View?) {
        AndroidUtil.openAppSettings(this)
    }

    companion object Starter {
        fun start(context: Context) {
            val intent = Intent(context, PermissionCenterActivity::class.java)
            context.startActivity(intent)
        }
    }
}
