/*
 * Base for Wup requests. buildPacket collects the handlers into a WupResponse and lets each one
 * fill in its request params. storePacket is a no-op hook that WupCache overrides to persist
 * packets.
 */
package com.yy.network.wup;

import android.text.TextUtils;

import com.duowan.jce.wup.UniPacket;
import com.yy.network.util.NetworkUtil;

public abstract class WupRequestBase<T> {

    /**
     * 构建WupResponse，调试模式下校验各handler的协议配置
     *
     * @param handlers WupResponseHandler集合
     * @return 返回构建的WupResponse对象
     */
    public static WupResponse buildPacket(WupResponseHandler<?>... handlers) throws Exception {
        // With debug enabled, a handler lacking servantName or funcName throws
        // IllegalArgumentException naming its class, and the whole build fails.
        WupResponse result = new WupResponse();
        for (WupResponseHandler handler : handlers) {
            result.addHandler(handler);
            // Runs before the debug check, so the check sees the values the handler filled in.
            handler.configureRequest(handler.params);
            if (NetworkUtil.isDebugEnabled() && (TextUtils.isEmpty(handler.params.servantName) || TextUtils.isEmpty(handler.params.funcName))) {
                throw new IllegalArgumentException("协议配置异常,方法名或函数名不能为空" + handler.getClass().getSimpleName());
            }
        }
        return result;
    }

    /**
     * 子类需要重写相应的该方法
     *
     * @param info   包装对象
     * @param result 结果值
     * @param packet UniPacket消息包
     */
    public void storePacket(WupRequestInfo info, int result, UniPacket packet) {
    }
}
