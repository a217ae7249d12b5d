package com.yy.network.http.protocol;

/**
 * 业务层的网络通讯协议错误码,返回体中的code字段
 */
public interface ProtocolCode {
}
