/*
 * Picks a URL from an EnvHost. Non-debuggable builds always get the product URL. Debug builds
 * follow the stored Env setting. The QUIC variant is derived by rewriting the resolved host
 * string.
 */
package com.bi.basesdk.http;

import com.bi.baseapi.uriprovider.Env;
import com.bi.basesdk.EnvUriSetting;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.CommonUtils;

/**
 * Read src code to change the host env
 */
public final class EnvHostDefaults {
    public static String host(EnvHost host) {
        if (BasicConfig.getInstance().isDebuggable()) {
            Env uriSetting = EnvUriSetting.getUriSetting();
            // Any setting other than Product selects the dev URL. Under Product, the pre flag
            // decides between the pre and product URLs.
            if (uriSetting == Env.Product) {
                if (CommonUtils.isEnvProductPre()) {
                    return host.preHost();
                } else {
                    return host.productHost();
                }
            } else {
                return host.devHost();
            }
        } else {
            return host.productHost();
        }
    }

    public static String quicHost(EnvHost host) {
        return host.host().replace("app-api", "app-api-quic");
    }
}
