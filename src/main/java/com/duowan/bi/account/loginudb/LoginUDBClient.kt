/*
 * Wraps the login SDK (AuthCore) and service core behind a lazily created singleton, and init must
 * run before any other call. Most login and SMS methods pass straight through to AuthCore and
 * return its int result. Refreshing a stored login goes refreshLogin, then loginByUid, then
 * creditLogin with a CreditLoginCallback. On SDK success, that callback runs a business login
 * request on TaskExecutor and fills one shared LoginResult, which flows back to refreshLogin's
 * mapping of result codes to messages. UserModel holds the stored uid and login type and is
 * cleared on logout or a failed refresh.
 */
package com.duowan.bi.account.loginudb

import android.content.Context
import android.text.TextUtils
import com.duowan.bi.R
import com.duowan.bi.ebevent.CacheClearEvent
import com.duowan.bi.model.UserModel
import com.duowan.bi.module.sdk.init.SdkInitializer
import com.duowan.bi.proto.request.GetLoginRequest
import com.duowan.bi.utils.AppContextHolder
import com.duowan.bi.utils.CommonUtils
import com.duowan.bi.wup.ZB.LoginRsp
import com.duowan.bi.wup.ZB.UserId
import com.funbox.lang.utils.TaskExecutor
import com.funbox.lang.wup.WupMaster
import com.funbox.lang.wup.WupRequest
import com.funbox.lang.wup.WupResponse
import com.dralavo.commonutil.util.LogUtil
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.platform.baseservice.IChannelListener
import com.yy.platform.baseservice.YYServiceCore
import com.yy.platform.baseservice.profile.ChannelProfile
import com.yy.platform.baseservice.profile.LogProfile
import com.yy.platform.baseservice.profile.ServiceProfileFactory
import com.yy.platform.loginlite.AuthConfig
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.IAuthInfoCallBack
import com.yy.platform.loginlite.ICreditLoginCallback
import com.yy.platform.loginlite.IGetCodeCallback
import com.yy.platform.loginlite.ILog
import com.yy.platform.loginlite.ILoginliteListener
import com.yy.platform.loginlite.IPasswordLoginCallback
import com.yy.platform.loginlite.IThirdLoginCallback
import com.yy.platform.loginlite.NextVerify
import com.yy.platform.loginlite.ThirdInfo
import com.yy.platform.loginlite.YYInfo
import org.greenrobot.eventbus.EventBus

/**
 * UDB 登录客户端实例
 */
class LoginUDBClient private constructor() {

    /**
     * Decodes the byte array returned by AuthCore.getOtp(null) as UTF-8 on every read; nothing is
     * cached.
     */
    val otp2: String?
        get() = AuthCore.getInstance().getOtp(null).toString(Charsets.UTF_8)

    /**
     * Alias of otp2, so each read, including the one in buildUserId, fetches a fresh OTP.
     */
    val token: String?
        get() = otp2

    /**
     * 清理用户会话信息
     */
    fun clearUserSession() {
        // A uid of -1 means no stored login; returning here skips both the local clear and the SDK
        // logout.
        if (UserModel.getUid() == -1L) return
        UserModel.clearLogin()
        // Runs only after local login state is cleared, logging out of the SDK with clearCredit
        // false.
        instance.logout(false)
    }

    /**
     * udb 登录相关服务
     *
     * @param context Context
     */
    fun init(context: Context?) {
        // Order matters: SdkInitializer, then YYServiceCore, then AuthCore.init, because
        // AuthCore.getInstance is used right after.
        SdkInitializer.init()
        YYServiceCore.init(context, "0000000000".toLong(), "zh-cn", ServiceProfileProvider(), ChannelStatusLogger)
        val authConfig: AuthConfig = AuthConfig.AuthConfigBuilder()
            .setEnableRisk(true)
            .setSdkAccomplish(true)
            .build()
        AuthCore.init(context, "0000000000", "zh-cn", APP_KEY, authConfig, LoginLogger)
        val authCore: AuthCore? = AuthCore.getInstance()
        // Routes the SDK's metrics through HiidoStatsReporter; the !! throws NullPointerException
        // if getInstance yields null.
        authCore!!.setHiidoMetricsApi(HiidoStatsReporter())
    }

    fun thirdLogin(
        channel: String?,
        appId: String?,
        thirdType: Int,
        accessToken: String?,
        openId: String?,
        extra: String?,
        callback: IThirdLoginCallback?
    ): Int {
        // Wraps the caller's callback so every third-party result is logged first, even when
        // callback is null.
        val cb: IThirdLoginCallback = ThirdLoginCallbackLogger(callback)
        return AuthCore.getInstance().thirdLogin(channel, appId, thirdType, accessToken, openId, extra, cb)
    }

    fun creditLogin(
        uid: Long,
        callback: ICreditLoginCallback?
    ): Int {
        return AuthCore.getInstance().creditLogin(uid, callback)
    }

    fun getSmsCode(
        phone: String?,
        countryCode: String?,
        smsType: String?,
        busiType: Int,
        extraIn: String?,
        extra: String?,
        callback: IGetCodeCallback?
    ): Int {
        return AuthCore.getInstance().getSmsWithBusiType(
            phone,
            countryCode,
            smsType,
            busiType,
            extraIn,
            extra,
            callback
        )
    }

    fun getSmsCodeByType(
        phone: String?,
        busiType: Int,
        callback: IGetCodeCallback?
    ): Int {
        // Fixes countryCode "0", smsType "6" and empty extraIn/extra strings; only phone, busiType
        // and callback vary.
        return getSmsCode(phone, "0", "6", busiType, "", "", callback)
    }

    fun logout(clearCredit: Boolean) {
        AuthCore.getInstance().logout(clearCredit)
    }

    fun passwordLogin(
        account: String?,
        password: String?,
        extra: String?,
        callback: IPasswordLoginCallback?
    ): Int {
        return AuthCore.getInstance().passwordLogin(account, password, extra, callback)
    }

    fun registerByVerifyCode(
        phone: String?,
        verifyCode: String?,
        password: String?,
        extra: String?,
        callback: IAuthInfoCallBack?
    ): Int {
        return AuthCore.getInstance().registerByVerifyCode(phone, verifyCode, password, extra, callback)
    }

    /**
     * 根据uid登录
     */
    fun loginByUid(uid: Long, callback: TaskExecutor.Callback<LoginResult>?) {
        // The request id from creditLogin is dropped; the result arrives only through
        // CreditLoginCallback.
        creditLogin(uid, CreditLoginCallback(uid, callback))
    }


    /**
     * 刷新登录
     */
    fun refreshLogin(resultCallback: TaskExecutor.Callback2<LoginResult, Boolean>?) {
        // Maps the result code to an error text, and an empty text means success. Example: code 21
        // gives the credit-expired string, so login is cleared, CacheClearEvent is posted and the
        // caller gets (data, false). Code 0 gives "" and the caller gets (data, true). A null
        // result has a null code and falls to the else text, so the caller gets (null, false).
        val loginCallback = TaskExecutor.Callback<LoginResult> { data ->
            val code = data?.code
            val errorMessage = when (code) {
                0 -> ""
                21 ->
                    AppContextHolder.getContext().getString(R.string.str_credit_expired_login_again)
                20 ->
                    AppContextHolder.getContext().getString(R.string.str_credit_invalid_login_again)
                6 ->
                    AppContextHolder.getContext().getString(R.string.str_account_banned)
                4 ->
                    AppContextHolder.getContext().getString(R.string.str_account_locked)
                5 ->
                    AppContextHolder.getContext().getString(R.string.str_account_frozon)
                1 -> "\u9700\u8981\u4e8c\u6b21\u9a8c\u8bc1"
                else -> "\u51ed\u8bc1\u767b\u5f55\u5931\u8d25"
            }
            // Any non-empty message counts as failure; local login state is wiped before the
            // caller is told.
            if (!TextUtils.isEmpty(errorMessage)) {
                data?.msg = errorMessage
                UserModel.clearLogin()
                EventBus.getDefault().post(CacheClearEvent())
                resultCallback?.onCallback(data, false)
                requestOtp(null)
            } else {
                resultCallback?.onCallback(data, true)
            }
        }
        val uid = UserModel.getUid()
        // With no stored uid the method returns without calling resultCallback at all, so callers
        // must not wait for it.
        if (uid == -1L) {
            return
        }
        loginByUid(uid, loginCallback)
    }


    /***
     * 构建登录用的参数信息
     */
    fun buildUserId(uid: Long): UserId {
        // Packs uid, device GUID, app version and a freshly read OTP token into the UserId sent
        // with the business login request.
        val userId = UserId()
        userId.lUid = uid
        userId.vGuid = CommonUtils.getGuid()
        userId.sVersion = CommonUtils.getVersion()
        userId.sAccessToken = token
        return userId
    }

    private fun requestOtp(callback: TaskExecutor.Callback2<String, Boolean>?) {}

    /**
     * 单例模式
     */
    companion object {
        private const val APP_KEY = "your_app_key"
        /**
         * SYNCHRONIZED lazy plus the private constructor keep one LoginUDBClient across threads,
         * created on first access to instance.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LoginUDBClient() }
        val instance: LoginUDBClient by instanceLazy

        /**
         * 第三方类型登录
         */
        enum class ThirdLoginType {
            QQ, // 腾讯qq
            WEIXIN, // 微信
            WEIBO// 微博
        }

        /**
         * code starts at -1 until a callback sets it. uid is a read-only 0 here and nothing shown
         * assigns it, so toString prints uid:0 unless a subclass overrides it.
         */
        open class LoginResult {
            open var code = -1
            open var msg = ""
            open val uid: Long = 0
            open var data: Any? = null

            override fun toString(): String {
                return "code:$code msg:$msg uid:$uid"
            }
        }

        /**
         * Adds a newUser flag that is false unless a subclass overrides it, and includes it in
         * toString.
         */
        open class NewUserLoginResult : LoginResult() {
            open val newUser = false
            override fun toString(): String {
                return "code:$code msg:$msg uid:$uid isNewUser:$newUser"
            }
        }
    }


    /**
     * 配置项目生产过程的serviceProfile数据
     */
    private class ServiceProfileProvider : ServiceProfileFactory {
        override fun channelProfile(): ChannelProfile? {
            return null
        }

        override fun logProfile(): LogProfile? {
            return null
        }

    }

    /**
     * 输出登录日志
     */
    private object LoginLogger : ILog {
        override fun i(tag: String?, msg: String?) {
            LogUtil.log("logger i(TAG=$tag, msg=$msg)")
        }
    }

    /**
     * Logs each third-party login result and forwards it unchanged; the extra string is forwarded
     * on failure but not logged.
     */
    private class ThirdLoginCallbackLogger internal constructor(private val callback: IThirdLoginCallback?) :
        IThirdLoginCallback {
        override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?, extra: String?) {
            LogUtil.log("onFail( requestId=$requestId, codeType=$codeType, resCode=$resCode, resDesc=$resDesc )")
            callback?.onFail(requestId, codeType, resCode, resDesc, extra)
        }

        override fun onSuccess(requestId: Int, thirdInfo: ThirdInfo?) {
            LogUtil.log("onSuccess( requestId=$requestId, thirdInfo=$thirdInfo )")
            callback?.onSuccess(requestId, thirdInfo)
        }
    }

    private object ChannelStatusLogger : IChannelListener.IChannelStatusNotify {
        override fun onStatus(status: Int) {
            LogUtil.log("IChannelStatusNotify onStatus：$status")
        }
    }

    /**
     * 统计上报接口
     */
    class HiidoStatsReporter : ILoginliteListener.ILoginliteHiidoMetricsStatisApi {
        /**
         * Each method forwards its arguments unchanged to the matching HiidoSDK call.
         */
        override fun reportCount(id: Int, uri: String, countName: String, count: Long) {
            HiidoSDK.instance().reportCount(id, uri, countName, count)
        }

        override fun reportReturnCode(id: Int, uri: String, time: Long, code: String) {
            HiidoSDK.instance().reportReturnCode(id, uri, time, code)
        }

        override fun reportStatisticContentTemporary(
            act: String,
            intFields: MutableMap<String, Int>,
            longFields: MutableMap<String, Long>,
            stringFields: MutableMap<String, String>
        ) {
            // Merges the int, long and string field maps into a single StatisContent, in that
            // order, before one report call.
            val content = StatisContent()
            for ((key, value) in intFields.entries) {
                content.put(key, value)
            }
            for ((key, value) in longFields.entries) {
                content.put(key, value)
            }
            for ((key, value) in stringFields.entries) {
                content.put(key, value)
            }
            HiidoSDK.instance().reportStatisticContentTemporary(act, content)
        }

        override fun reportCount(id: Int, uri: String, countName: String, count: Long, times: Int) {
            HiidoSDK.instance().reportCount(id, uri, countName, count, times)
        }
    }

    /**
     * Each instance owns one LoginResult that every branch mutates and hands to callback, so a
     * second event on the same instance reuses and overwrites it. The callback fires from onNext,
     * from onFail or, after onSuccess, from LoginRequestTask, and yyInfo is ignored.
     */
    inner class CreditLoginCallback(
        private val uid: Long,
        private val callback: TaskExecutor.Callback<LoginResult>?
    ) : ICreditLoginCallback {
        val result: LoginResult =
            LoginResult()

        override fun onSuccess(requestId: Int, yyInfo: YYInfo) {
            TaskExecutor.execute(LoginRequestTask())
        }

        override fun onNext(requestId: Int, nextVerify: NextVerify) {
            // Code 1 is the case refreshLogin treats as needing a second verification step; msg
            // carries nextVerify.mDynVer.
            result.code = 1
            result.msg = nextVerify.mDynVer
            TaskExecutor.notifyCallback(callback, result)
        }

        override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String?) {
            result.code = resCode
            // A null resDesc becomes the string "null", because Kotlin's toString on a null
            // receiver returns "null".
            result.msg = resDesc.toString()
            TaskExecutor.notifyCallback(callback, result)
        }

        /**
         * 调用业务登录
         */
        private inner class LoginRequestTask : Runnable {
            override fun run() {
                // Sends a batch with one GetLoginRequest built from the stored login type and
                // buildUserId(uid); execute() blocks, which is why this runs as a TaskExecutor
                // task.
                val response: WupResponse = WupMaster.create(
                    *arrayOf<WupRequest<*>>(
                        GetLoginRequest(UserModel.getLoginType().value(), buildUserId(uid))
                    )
                ).execute()
                val returnCode: Int = response.getResultCode(GetLoginRequest::class.java)
                val rsp: LoginRsp? = response.getResponse(GetLoginRequest::class.java)
                // Success needs both a non-negative returnCode and a non-null rsp; then code 0, an
                // empty msg and the profile in data. Example: returnCode -3 gives code -3, which
                // refreshLogin's else branch reports as a failure.
                if (returnCode > -1 && rsp != null) {
                    result.code = 0
                    result.data = rsp.tProfile
                    result.msg = ""
                } else {
                    result.code = returnCode
                    result.msg = "业务服务端登录失败"
                }


                TaskExecutor.notifyCallback(callback, result)
            }
        }
    }

}
