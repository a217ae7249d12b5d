/*
 * Callback contract for push token registration; the two overloads differ only by an extra push
 * user id.
 */
package com.duowan.dwpush

interface IOnPushListener {

    /**
     * 推送服务注册成功并获取token回调
     */
    fun onPushTokenRegister(pushType: Int, regToken: String)

    /**
     * 推送服务注册成功并获取token回调
     */
    fun onPushTokenRegister(pushType: Int, regToken: String, pushUserId: String)

}
