/*
 * Second registration screen, where the user enters the SMS code for a phone number and password
 * passed in through start. initData reads the launch extras and posts a timer runnable on the main
 * handler, and onDestroy removes that runnable again. Clicks on the timer view ask for a new code,
 * and clicks on the finish button submit phone, password and code. Both go through the view model
 * after a network check. Each of the three view-model LiveData results hides the loading indicator
 * and shows a toast, while any UserProfileEvent arriving over EventBus closes the screen.
 */
package com.duowan.bi.account.login.phone

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.ebevent.UserProfileEvent
import com.duowan.bi.view.ToastUtil
import com.funbox.lang.utils.NetUtils
import com.funbox.lang.utils.TaskExecutor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 注册第二步
 * 这里是输入验证码
 */
class RegisterStepTwoActivity : BaseActivity() {
    /**
     * Read from the launch extras in initData; either may be null, and then it is sent to the view
     * model as an empty string.
     */
    private var phone: String? = null
    private var password: String? = null
    private var codeInput: EditText? = null
    private var verifyCodeTv: TextView? = null
    private var timerTv: TextView? = null
    private var verifyCodeTipsTv: TextView? = null
    /**
     * Kept so onDestroy can remove the same runnable instance from the main handler.
     */
    private var countdownTask: VerifyCodeTimer? = null

    private val viewModel: PhoneLoginViewModel by viewModels()

    companion object {
        // Keys written by start and read back in initData; both sides must use the same key.
        private const val extraPhoneNum = "ext_phone_num"
        private const val extraPassword = "ext_password"
        fun start(context: Context, phoneNum: String?, password: String?) {
            context.startActivity(
                Intent(context, RegisterStepTwoActivity::class.java)
                    .putExtra(extraPhoneNum, phoneNum)
                    .putExtra(extraPassword, password)
            )
        }
    }

    override fun initViews(): Boolean {
        setContentView(R.layout.register_step_two_activity)
        // Paired with unregister in onDestroy, so the subscriber method below gets events only
        // while the screen exists.
        EventBus.getDefault().register(this)
        setTitleText("手机号验证")
        codeInput = findViewById(R.id.verify_code_et)
        verifyCodeTv = findViewById(R.id.verify_code_tv)
        timerTv = findViewById(R.id.timer_tv)
        verifyCodeTipsTv = findViewById(R.id.verify_code_tips_tv)
        // The button text is set in code; its enabled state then follows the text watcher added in
        // bindListeners.
        verifyCodeTv?.text = "完成"
        return true
    }

    override fun initData() {
        super.initData()
        phone = intent.getStringExtra(extraPhoneNum)
        password = intent.getStringExtra(extraPassword)
        // The screen closes only when both values are empty; for example, a phone number with a
        // null password passes and the password is later sent as an empty string.
        if (areBothEmpty(phone, password)) run {
            ToastUtil.showError("手机号和密码必须输入")
            finish()
            return
        }
        if (!TextUtils.isEmpty(phone)) {
            // Uses views found in initViews, so initViews must have run before this.
            verifyCodeTipsTv!!.text = String.format("已向您的手机号码%s发送了验证码：", phone)
        }
        countdownTask = VerifyCodeTimer(this, timerTv)
        // The runnable receives the timer view and is posted once here; onDestroy removes any
        // pending post of the same instance so it cannot run after the screen is gone.
        TaskExecutor.getMainHandler().post(countdownTask!!)
    }

    private fun areBothEmpty(phoneNum: String?, password: String?): Boolean {
        return TextUtils.isEmpty(phoneNum) && TextUtils.isEmpty(password)
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownTask?.run { TaskExecutor.getMainHandler().removeCallbacks(this) }
        EventBus.getDefault().unregister(this)
    }

    override fun bindListeners() {
        super.bindListeners()
        codeInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // Trims before checking, so a field holding only spaces keeps the button disabled.
                val txt = codeInput?.text.toString().trim()
                verifyCodeTv!!.isEnabled = txt.isNotEmpty()
            }
        })
        verifyCodeTv!!.setOnClickListener { v ->
            if (v.isEnabled) {
                val verifyCode = codeInput!!.text.toString()
                submitRegister(verifyCode.trim())
            }
        }
        timerTv!!.setOnClickListener { requestVerifyCode() }
        // Status 0 means the SMS was sent; any other status shows the result's text as an error.
        viewModel.getSmsCodeLiveData().observe(this, Observer {
            dismissLoading()
            if (it.status == 0) {
                ToastUtil.showSuccess("验证短信已发送")
            } else {
                ToastUtil.showError(it.text)
            }
        })
        // Every value from this LiveData is shown as an error toast, whatever its content.
        viewModel.getRegisterLiveData().observe(this, Observer {
            dismissLoading()
            ToastUtil.showError(it.text)
        })
        viewModel.getLoginLiveData().observe(this, Observer {
            dismissLoading()
            // Code 0 counts as success, but the screen itself closes only when a UserProfileEvent
            // arrives.
            if (it.code == 0) {
                ToastUtil.showSuccess("注册成功")
            } else {
                ToastUtil.showError(it.message)
            }
        })
    }

    private fun requestVerifyCode() {
        // With no network the request stops before showLoading, so no loading indicator is left
        // waiting for an observer to dismiss it.
        if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
            ToastUtil.showError("没有网络，检查网络后重试")
            return
        }
        showLoading()
        // A missing phone number is sent as an empty string.
        viewModel.sendSmsCode(phone ?: "")
    }

    private fun submitRegister(verifyCode: String) {
        if (NetUtils.NetType.NULL == NetUtils.getNetType()) {
            ToastUtil.showError("没有网络，检查网络后重试")
            return
        }
        showLoading()
        // Missing phone or password values are sent as empty strings.
        viewModel.verifyRegister(this, phone ?: "", password ?: "", verifyCode)
    }

    @Subscribe
    fun onEventMainThread(event: UserProfileEvent?) {
        // Any UserProfileEvent, including null, closes this screen.
        finish()
    }

    override fun getPageId(): Int {
        return 0
    }
}
