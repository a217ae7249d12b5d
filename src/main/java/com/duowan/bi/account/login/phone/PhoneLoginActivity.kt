/*
 * Lets a user sign in with a phone number and password. The number can be prefilled from the
 * "ext_phone_num" extra. The login button checks the agreement box and the network before asking
 * PhoneLoginViewModel to log in. The login LiveData closes the loading dialog and shows its
 * message as a success toast when code is 0, otherwise as a plain toast. The screen closes only
 * when a UserProfileEvent arrives on EventBus, which it registers for in initViews and leaves in
 * onDestroy.
 */
package com.duowan.bi.account.login.phone

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.ebevent.UserProfileEvent
import com.duowan.bi.utils.ImageViewerLauncher
import com.duowan.bi.view.ToastUtil
import com.funbox.lang.utils.NetUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * @description 手机登录
 */
class PhoneLoginActivity : BaseActivity(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun start(context: Context, phoneNum: String?) {
            context.startActivity(
                Intent(context, PhoneLoginActivity::class.java)
                    .putExtra("ext_phone_num", phoneNum)
            )
        }
    }

    private val viewModel: PhoneLoginViewModel by viewModels { defaultViewModelProviderFactory }

    private var phoneNumEt: EditText? = null
    private var passwordEt: EditText? = null

    private var forgetPasswordTv: TextView? = null
    private var phoneLoginTv: TextView? = null
    private var userAgreementTv: TextView? = null
    private var agreeCheckBox: CheckBox? = null

    override fun initViews(): Boolean {
        setContentView(R.layout.login_phone_activity)
        EventBus.getDefault().register(this)
        setTitleText("手机登录")

        this.phoneNumEt = findViewById(R.id.phone_num_et)
        this.passwordEt = findViewById(R.id.password_et)

        this.forgetPasswordTv = findViewById(R.id.forget_password_tv)
        this.phoneLoginTv = findViewById(R.id.phone_login_tv)
        this.userAgreementTv = findViewById(R.id.btn_user_agreement)

        this.agreeCheckBox = findViewById(R.id.btn_agree)
        // The agreement box starts unticked every time the screen is built, so login is refused
        // until the user ticks it.
        agreeCheckBox?.isChecked  = false
        return true
    }

    /**
     * Depends on initViews having already assigned phoneNumEt, or the !! throws.
     */
    override fun initData() {
        super.initData()
        val phoneNum = intent.getStringExtra("ext_phone_num")
        if (!TextUtils.isEmpty(phoneNum)) {
            phoneNumEt!!.setText(phoneNum)
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        forgetPasswordTv!!.setOnClickListener(this)
        phoneLoginTv!!.setOnClickListener(this)
        userAgreementTv!!.setOnClickListener(this)

        // Each result closes the loading dialog opened in login; a success toast alone does not
        // finish the screen.
        viewModel.getLoginLiveData().observe(this) {
            dismissLoading()
            if (it.code == 0) {
                ToastUtil.showSuccess(it.message)
            } else {
                ToastUtil.show(it.message)
            }
        }

    }

    override fun getPageId(): Int {
        return 0
    }

    private fun login(phoneNum: String, password: String) {
        // With no network the request is skipped before showLoading, so no dialog is left waiting
        // for a result that never comes.
        if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
            ToastUtil.show("没有网络，检查网络后重试")
            return
        }

        showLoading()
        viewModel.login(this@PhoneLoginActivity, phoneNum, password)
    }

    override fun onClick(v: View) {
        // Read on every click, though only the login branch uses it; both number and password are
        // trimmed before login.
        val phoneNum = phoneNumEt?.text.toString().trim()
        when(v.id) {
            R.id.forget_password_tv -> {
                RetrievePasswordH5Activity.start(this)
            }

            R.id.btn_user_agreement -> {
                ImageViewerLauncher.launch(this, "http://app.example/app/index.php?r=desktop/biu", getString(R.string.user_permission_and_privacy_protocol))
            }

            R.id.phone_login_tv -> {
                if (!agreeCheckBox!!.isChecked) {
                    ToastUtil.show(R.string.agreed_permission_and_privacy_protocol)
                    return
                }
                val password = passwordEt?.text.toString()
                login(phoneNum, password.trim())
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Any UserProfileEvent, including a null one, closes the screen.
     */
    @Subscribe
    fun onEventMainThread(event: UserProfileEvent?) {
        finish()
    }
}
