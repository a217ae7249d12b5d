/*
 * Shows the logged-in user's avatar, nickname, phone number and id, plus a button that starts a
 * personal-data export. A click first asks for storage permission and then calls the ViewModel's
 * export. The ViewModel posts a DownloadResult through LiveData, and the observer set up in
 * bindListeners turns it into a launch of UserInfoExportResultActivity with the saved file's path.
 */
package com.duowan.bi.me

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.entity.DownloadResult
import com.duowan.bi.me.viewmodel.UserInfoExportViewModel
import com.duowan.bi.model.UserModel
import com.duowan.bi.utils.ImageSelectorUtil
import com.duowan.bi.utils.PermissionUtils
import com.facebook.drawee.view.SimpleDraweeView

class UserInfoExportActivity : BaseActivity(), View.OnClickListener {

    private lateinit var viewModel: UserInfoExportViewModel

    override fun bindListeners() {
        findViewById<Button>(R.id.download_btn).setOnClickListener(this)
        // The ViewModel is bound here, so bindListeners must run before onClick can call
        // viewModel.export.
        viewModel = ViewModelProviders.of(this).get(UserInfoExportViewModel::class.java)
        // The observer is tied to this activity's lifecycle, so LiveData delivers results on the
        // main thread and only while the activity is started, even though the ViewModel posts them
        // from a worker thread.
        viewModel.getResultLiveData().observe(this, Observer {
            onExportResult(it)
        })
    }

    override fun initViews(): Boolean {
        setContentView(R.layout.user_info_export_activity)
        setTitle(R.string.str_user_info_export)
        // When no user is logged in, these views keep whatever their layout defines.
        if (UserModel.isLogined()) {
            val userProfile = UserModel.getUserProfile()
            val userBase = userProfile?.tBase
            ImageSelectorUtil.displayImage(findViewById<SimpleDraweeView>(R.id.avatar_sdv), userBase?.sIcon)
            findViewById<TextView>(R.id.nickname_tv).text = userBase?.sNickname
            findViewById<TextView>(R.id.phone_num_tv).text = userBase?.sPhone
            // The uid is shown as a decimal string; if tId is null, let yields null and the view
            // shows empty text.
            findViewById<TextView>(R.id.biu_id_tv).text = UserModel.getUserProfile().tId?.let { "${it.lUid}" }
        }
        return true
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.download_btn) {
            // 10001 is the request code for the permission request. The export starts only when
            // requestStoragePermission returns true.
            if (PermissionUtils.requestStoragePermission(this, 10001)) {
                viewModel.export(this)
            }
        }
    }

    /**
     * The ViewModel posts only successful saves, and a null value is ignored here; result.file
     * then points at the copy saved under Documents.
     */
    private fun onExportResult(result: DownloadResult?) {
        if (result != null) {
            UserInfoExportResultActivity.start(this, result.file.absolutePath)
        }
    }

    override fun getPageId(): Int = 4

    companion object Starter {
        fun start(context: Context) {
            val intent = Intent(context, UserInfoExportActivity::class.java)
            context.startActivity(intent)
        }
    }
}
