/*
 * Runs the first step of phone registration: it checks the entered phone number and password
 * locally, then asks PhoneLoginViewModel to send an SMS code for the number. The register button
 * is enabled only while both fields hold non-blank text. On click the trimmed values are stored in
 * phoneNum and password, because the SMS LiveData answer arrives later and its observer passes
 * those stored values to RegisterStepTwoActivity when status is 0; any other status shows the
 * returned text. A UserProfileEvent on EventBus closes this screen too.
 */
package com.duowan.bi.account.login.phone

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import com.duowan.bi.BaseActivity
import com.duowan.bi.R
import com.duowan.bi.ebevent.UserProfileEvent
import com.duowan.bi.view.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.regex.Pattern

/**
 * @description 手机注册第一步
 */
class RegisterStepOneActivity : BaseActivity() {

    private val viewModel: PhoneLoginViewModel by viewModels { defaultViewModelProviderFactory }

    private var phoneNumEt: EditText? = null
    private var passwordEt: EditText? = null
    private var registerTv: TextView? = null

    /**
     * Snapshots taken at click time; the SMS observer reads them, so editing the fields after
     * clicking does not change what step two receives.
     */
    private var phoneNum: String? = null
    private var password: String? = null

    companion object {
        @JvmStatic
        fun start(context: Context, phoneNum: String?) {
            context.startActivity(
                Intent(context, RegisterStepOneActivity::class.java)
                    .putExtra("phone_num", phoneNum)
            )
        }
    }

    private fun watchInputs() {
        val keyListener = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Blank-only input counts as empty: "   " in either field keeps the button
                // disabled.
                val enable = phoneNumEt?.text.toString().trim().isNotEmpty()
                        && passwordEt?.text.toString().trim().isNotEmpty()
                registerTv!!.isEnabled = enable
                registerTv!!.setTextColor(if (enable) Color.parseColor("#000000") else Color.parseColor("#ffffff"))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        }
        phoneNumEt!!.addTextChangedListener(keyListener)
        passwordEt!!.addTextChangedListener(keyListener)
    }

    /**
     * Letters, digits and underscore only, 6 to 16 of them; the ^ and $ anchors make find() test
     * the whole string.
     */
    private val passwordPattern = Pattern.compile("^[a-zA-Z_\\d]{6,16}$")

    private fun bindRegisterButton() {
        registerTv!!.setOnClickListener {
            phoneNum = phoneNumEt?.text.toString().trim()
            if (!matchesPhonePattern(phoneNum)) {
                ToastUtil.show("请正确输入手机号码")
                return@setOnClickListener
            }
            password = passwordEt?.text.toString().trim()
            // checkPasswordRules shows its own toast, so this branch returns silently.
            if (!checkPasswordRules(password ?: "")) {
                return@setOnClickListener
            }
            showLoading()
            viewModel.sendSmsCode(phoneNum ?: "")
        }
    }

    override fun initViews(): Boolean {
        setContentView(R.layout.register_step_one_activity)
        EventBus.getDefault().register(this)
        setTitleText("手机注册")
        this.phoneNumEt = findViewById(R.id.register_phone_num_et)
        this.passwordEt = findViewById(R.id.register_pwd_et)
        this.registerTv = findViewById(R.id.register_tv)
        this.passwordEt?.inputType = InputType.TYPE_CLASS_NUMBER
        this.passwordEt?.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        return true
    }

    override fun initData() {
        super.initData()
        val phone = intent.getStringExtra("phone_num")
        if (!TextUtils.isEmpty(phone)) {
            phoneNumEt!!.setText(phone)
        }
    }


    override fun bindListeners() {
        super.bindListeners()
        watchInputs()
        bindRegisterButton()

        viewModel.getSmsCodeLiveData().observe(this) {
            dismissLoading()
            if (it.status == 0) {
                RegisterStepTwoActivity.start(this, phoneNum, password)
            } else {
                ToastUtil.show(it.text)
            }
        }

    }

    override fun getPageId(): Int {
        return 0
    }

    private fun matchesPhonePattern(phone: String?): Boolean {
        if (TextUtils.isEmpty(phone)) {
            return false
        }
        // Eleven digits starting with 1: "10000000000" passes, while the ten-digit "1000000000"
        // fails.
        val phoneRegex = "^1\\d{10}$"
        val phonePattern = Pattern.compile(phoneRegex)
        return phonePattern.matcher(phone).find()
    }

    private fun matchesPasswordPattern(password: String?): Boolean {
        if (password == null || password.isEmpty()) {
            return false
        }

        return passwordPattern.matcher(password).find()
    }

    /**
     * Anything Long.parseLong accepts counts, so "123456" and also "-12345" are numeric; since
     * this runs only on 6 to 16 characters, an all-digit password never overflows Long and is
     * always caught here.
     */
    private fun isNumeric(str: String) : Boolean{
        try {
            val result: Long = str.toLong()
        } catch (e: Exception) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in order with one toast for the first failure: "abc" fails length, "12345678"
     * fails the all-digit rule, "abc-123" fails the pattern, "abc_123" passes.
     */
    private fun checkPasswordRules(password: String) : Boolean {
        if(password.length < 6 || password.length > 16) {
            ToastUtil.show("密码长度不正确")
            return false
        }

        if (isNumeric(password)) {
            ToastUtil.show("密码不能为纯数字")
            return false
        }
        if (!matchesPasswordPattern(password)) {
            ToastUtil.show("密码不能包含特殊字符")
            return false
        }

        return true
    }


    /**
     * Registered in initViews and removed in onDestroy; any UserProfileEvent closes this step.
     */
    @Subscribe
    fun onEventMainThread(event: UserProfileEvent?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
