package com.duowan.dwpush

import java.io.Serializable

/**
 * 推送服务注册配置项
 */
class PushOption : Serializable {

    /**
     * 推送token注册消息回调
     */
    var onPushListener: Class<out IOnPushListener>? = null

}
