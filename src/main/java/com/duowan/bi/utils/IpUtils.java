package com.duowan.bi.utils;

/**
 * The device's own IPv4 address on its network ("" when it has none).
 */
public class IpUtils {

    public static String getLocalIp() {
        return CommonUtils.getClientIp();
    }
}
