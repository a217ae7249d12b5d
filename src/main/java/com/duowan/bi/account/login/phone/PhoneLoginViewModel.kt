/*
 * Drives phone-number sign-in and registration for a screen: each public action launches a
 * coroutine in viewModelScope, awaits callback-based login SDK calls wrapped as suspend functions,
 * and posts a result object to one of three LiveData streams. Login runs an SDK password login,
 * then a server login keyed by the uid that step returned. Registration first verifies the SMS
 * code, then runs that same two-step login. SDK failures are posted to the stream of the step that
 * failed, while any thrown exception collapses into one fixed failure result. The server-login
 * step also saves or clears the stored login in UserModel and posts profile events on the default
 * EventBus.
 */
package com.duowan.bi.account.login.phone

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.duowan.bi.account.loginudb.LoginUDBClient
import com.duowan.bi.ebevent.UserProfileEvent
import com.duowan.bi.model.UserModel
import com.duowan.bi.proto.request.GetLoginRequest
import com.duowan.bi.proto.request.ReportEventCall
import com.funbox.lang.wup.CachePolicy
import com.funbox.lang.wup.ProtoCallback
import com.funbox.lang.wup.WupMaster
import com.funbox.lang.wup.WupRequest
import com.funbox.lang.wup.WupResponse
import com.dralavo.commonutil.util.LogUtil
import com.yy.platform.loginlite.IAuthInfoCallBack
import com.yy.platform.loginlite.IGetCodeCallback
import com.yy.platform.loginlite.IPasswordLoginCallback
import com.yy.platform.loginlite.NextVerify
import com.yy.platform.loginlite.YYInfo
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

class PhoneLoginViewModel : ViewModel() {
    /**
     * Carries the RegisterResult from both login and verifyRegister once the flow reaches the
     * password-login step; code 0 means fully logged in, while 1 and 2 come from the server's
     * iState.
     */
    private val loginLiveData: MutableLiveData<RegisterResult> = MutableLiveData()
    /**
     * Fed only by sendSmsCode; status 0 means the SDK reported the code as sent.
     */
    private val smsCodeLiveData: MutableLiveData<PhoneRegisterState> = MutableLiveData()
    /**
     * Receives a PhoneLoginState only when registration verification fails or throws; a successful
     * registration reports on loginLiveData instead.
     */
    private val registerLiveData: MutableLiveData<PhoneLoginState> = MutableLiveData()

    /**
     * The getters hand out the MutableLiveData instances themselves, and observers attach to them
     * directly.
     */
    fun getLoginLiveData() = loginLiveData
    fun getRegisterLiveData() = registerLiveData
    fun getSmsCodeLiveData() = smsCodeLiveData

    /**
     * Any exception from requestSmsCode, including the one raised when the SDK asks for a further
     * verification step, is replaced by status -1 and a fixed message, so the SDK's own text is
     * not shown in that case.
     */
    fun sendSmsCode(phoneNumber: String) {
        viewModelScope.launch {
            try {
                val result = requestSmsCode(phoneNumber)
                smsCodeLiveData.postValue(result)
            } catch (e: Exception) {
                val result = PhoneRegisterState()
                result.status = -1
                result.text = "获取验证码失败"
                smsCodeLiveData.postValue(result)
            }
        }
    }

    /**
     * The steps run in order because the password login yields the uid, stored in
     * registerResult.time, that the server login needs; a nonzero code stops before the server
     * call and is posted unchanged.
     */
    fun login(context: Context, phoneNumber: String, psw: String) {
        viewModelScope.launch {
            try {
                val registerResult = loginWithPassword(phoneNumber, psw)
                if (registerResult.code != 0){
                    loginLiveData.postValue(registerResult)
                    return@launch
                }
                // The context is passed on so the server step can open the profile-completion
                // screen when iState is 2.
                val result = biServerLogin(context, registerResult.time,  phoneNumber)
                loginLiveData.postValue(result)
            } catch (e: Exception) {
                val result = RegisterResult()
                result.code = -1
                result.message = "登录失败"
                loginLiveData.postValue(result)
            }
        }
    }

    /**
     * Three stages, each gating the next: SMS-code registration, then a password login with the
     * same credentials, then the server login. Where a result goes depends on the stage: a
     * registration failure goes to registerLiveData, while login failures and the final result go
     * to loginLiveData.
     */
    fun verifyRegister(context: Context, phoneNumber: String, psw: String, captcha: String) {
        viewModelScope.launch {
            try {
                val registerResult = verifyRegisterCode(phoneNumber, psw, captcha)
                if (registerResult.status != 0){
                    registerLiveData.postValue(registerResult)
                    return@launch
                }
                val loginResult = loginWithPassword(phoneNumber, psw)
                if (loginResult.code != 0){
                    loginLiveData.postValue(loginResult)
                    return@launch
                }
                val result = biServerLogin(context, loginResult.time,  phoneNumber)
                loginLiveData.postValue(result)
            } catch (e: Exception) {
                val result = PhoneLoginState()
                result.status = -1
                result.text = "注册失败"
                registerLiveData.postValue(result)
            }
        }
    }

    /**
     * Bundles the requests into one WupMaster batch keyed by this ViewModel's hashCode and forces
     * a network fetch with CachePolicy.ONLY_NET; the inner callback only forwards the response, so
     * with a null callback the response is dropped.
     */
    fun sendRequest(callback: ProtoCallback?, vararg wupRequests: WupRequest<*>) {
        WupMaster.create(hashCode(), *wupRequests).execute(CachePolicy.ONLY_NET, object : ProtoCallback {
            override fun onResponse(response: WupResponse?) {
                callback?.let { it.onResponse(response) }
            }
        })
    }

    /**
     * Exceptions thrown while starting the SDK call resume the coroutine with that exception,
     * which sendSmsCode catches, and so does a further verification step the SDK asks for.
     * Otherwise the callback resumes it with the result.
     */
    private suspend fun requestSmsCode(phoneNumber: String) = suspendCancellableCoroutine<PhoneRegisterState> {
        try {
            // Prefix the country code unless the number already carries one
            val prefixedPhoneNumber =  if (!TextUtils.isEmpty(phoneNumber)) {
                // For example, 12345 becomes 008612345, while +8612345 and 008612345 pass through
                // unchanged. The same rule is copied in verifyRegisterCode and loginWithPassword,
                // and the copies must stay alike so every step sends the SDK the same account
                // string.
                if (!phoneNumber.startsWith("0086") && !phoneNumber.startsWith("+86")) {
                    "0086$phoneNumber"
                } else {
                    phoneNumber
                }
            }else{
                phoneNumber
            }

            // Created once and filled by whichever callback fires; both onFail and onSuccess
            // resume with this same object.
            val result = PhoneRegisterState()
            LoginUDBClient.instance.getSmsCodeByType(prefixedPhoneNumber, 2, object : IGetCodeCallback {
                override fun onFail(uri: Int, oriUri: Int, resCode: Int, resDesc: String) {
                    // The SDK's result code and description are passed through unchanged to the
                    // observer.
                    result.status = resCode
                    result.text = resDesc
                    it.resume(result)
                }
                override fun onSuccess(uri: Int) {
                    result.status = 0
                    it.resume(result)
                }
                override fun onNext(uri: Int, biz: Int, resDesc: String, nextVerify: NextVerify) {
                    it.resumeWithException(IllegalStateException(resDesc))
                }
            })
        } catch (e: Exception) {
            it.resumeWithException(e)
        }
    }

    /**
     * Resumes with status 0 on success and with the SDK's code and text on failure. The uid and
     * YYInfo from onSuccess are not used here, so verifyRegister logs in again with the password
     * to obtain the uid.
     */
    private suspend fun verifyRegisterCode(phoneNumber: String, password: String, captcha: String) = suspendCancellableCoroutine<PhoneLoginState> {
        try {
            // Prefix the country code unless the number already carries one
            val prefixedPhoneNumber =  if (!TextUtils.isEmpty(phoneNumber)) {
                if (!phoneNumber.startsWith("0086") && !phoneNumber.startsWith("+86")) {
                    "0086$phoneNumber"
                } else {
                    phoneNumber
                }
            }else{
                phoneNumber
            }

            val result = PhoneLoginState()
            LoginUDBClient.instance.registerByVerifyCode(prefixedPhoneNumber, captcha, password, "", object : IAuthInfoCallBack {
                override fun onSuccess(uid: Int, uinfo: YYInfo) {
                    result.status = 0
                    it.resume(result)
                }
                override fun onFail(uri: Int, oriUri: Int, resCode: Int, resDesc: String) {
                    result.status = resCode
                    result.text = resDesc
                    it.resume(result)
                }
            })
        } catch (e: Exception) {
            it.resumeWithException(e)
        }
    }

    /**
     * onNext resumes with an exception, so the caller's catch reports its generic failure;
     * otherwise the result is a RegisterResult whose time field holds the SDK uid on success.
     */
    private suspend fun loginWithPassword(phoneNumber: String, password: String) = suspendCancellableCoroutine<RegisterResult> {
        try {
            // Prefix the country code unless the number already carries one
            val prefixedPhoneNumber =  if (!TextUtils.isEmpty(phoneNumber)) {
                if (!phoneNumber.startsWith("0086") && !phoneNumber.startsWith("+86")) {
                    "0086$phoneNumber"
                } else {
                    phoneNumber
                }
            }else{
                phoneNumber
            }
            LoginUDBClient.instance.passwordLogin(prefixedPhoneNumber, password, "", object : IPasswordLoginCallback {
                override fun onNext(uri: Int, biz: Int, resDesc: String, nextVerify: NextVerify) {
                    it.resumeWithException(IllegalStateException(resDesc))
                }
                override fun onFail(uri: Int, oriUri: Int, resCode: Int, resDesc: String) {
                    val result = RegisterResult()
                    result.code = resCode
                    result.message = resDesc
                    it.resume(result)
                }
                override fun onSuccess(uid: Int, uinfo: YYInfo) {
                    val result = RegisterResult()
                    result.code = 0
                    // The uid goes into time; login and verifyRegister read it back from there as
                    // the lUid argument of biServerLogin.
                    result.time = uinfo.mUid
                    it.resume(result)
                }
            })
        } catch (e: Exception) {
            it.resumeWithException(e)
        }
    }

    /**
     * Converts the SDK uid into a server user id, sends one GetLoginRequest through sendRequest,
     * and maps the reply onto a RegisterResult, saving or clearing the stored login according to
     * the reply.
     */
    private suspend fun biServerLogin(context: Context, lUid: Long, phone: String) = suspendCancellableCoroutine<RegisterResult> {
        try {
            val userId = LoginUDBClient.instance.buildUserId(lUid)
            val loginType = UserModel.LoginType.PHONE.value()
            val request = GetLoginRequest(loginType, userId)
            val result = RegisterResult()
            // Set before the request is sent, so every result this method resumes with carries the
            // uid.
            result.time = lUid
            sendRequest(object : ProtoCallback {
                override fun onResponse(response: WupResponse?) {
                    val errorCode = response!!.getResultCode(GetLoginRequest::class.java)
                    val rsp = response.getResponse(GetLoginRequest::class.java)
                    // A result code of -1 or lower, or a missing response body, goes to the
                    // failure branch below.
                    if (errorCode > -1 && rsp != null) {
                        if (ReportEventCall.floatWinFlag) {
                            ReportEventCall.reportEventWithContent("TagProLogin", "biServerLogin-1 :" + "result.code = " + errorCode)
                        }
                        // iState: 1 = account expired, 2 = profile needs completing, 0 = logged in
                        if (rsp.iState == 1) {
                            // The stored login is dropped before the result is returned, and no
                            // profile event is posted in this branch.
                            UserModel.clearLogin()
                            LogUtil.log("账号过期")
                            result.code = rsp.iState
                            result.message = rsp.sMsg
                            it.resume(result)
                        } else if (rsp.iState == 2) {
                            UserModel.saveLogin(rsp.tProfile, UserModel.LoginType.PHONE)
                            // Only a positive uid opens the profile-completion screen; the result
                            // is code 2 whether or not it opens.
                            if (userId.lUid > 0) {
                                if (ReportEventCall.floatWinFlag) {
                                    ReportEventCall.reportEventWithContent("TagProLogin", "biServerLogin-2 : " + "userId.lUid = " + userId.lUid + ",完善资料")
                                }
                                PhoneUserInfoModifyActivity.launch(context, userId.lUid, userId.sAccessToken, phone)
                            }
                            result.code = rsp.iState
                            result.message = rsp.sMsg
                            it.resume(result)
                            // In both the 2 and the 0 branches the profile is first saved to
                            // UserModel and then broadcast as a UserProfileEvent.
                            EventBus.getDefault().post(UserProfileEvent(rsp.tProfile))
                        } else if (rsp.iState == 0) {
                            UserModel.saveLogin(rsp.tProfile, UserModel.LoginType.PHONE)
                            result.code = rsp.iState
                            // The server's sMsg is replaced by a fixed success message here,
                            // whereas the 1 and 2 branches pass sMsg through.
                            result.message = "登录成功"
                            it.resume(result)
                            EventBus.getDefault().post(UserProfileEvent(rsp.tProfile))
                        }
                    } else {
                        if (ReportEventCall.floatWinFlag) {
                            ReportEventCall.reportEventWithContent("TagProLogin", "biServerLogin Biu业务接口登录失败")
                        }
                        // Clearing the stored login on failure leaves no session from an earlier
                        // login. The reported code is the raw result code, or -1 when the result
                        // code is 0 or more but the response body is missing.
                        UserModel.clearLogin()
                        result.code = if (errorCode > -1) -1 else errorCode
                        // The message is fixed, so the server-side reason is carried only by the
                        // code.
                        result.message = "服务器登录失败"
                        it.resume(result)
                    }
                }
            }, request)
        } catch (e: Exception) {
            // Covers exceptions thrown while building the user id or the request and while handing
            // it to sendRequest.
            it.resumeWithException(e)
        }
    }
}
