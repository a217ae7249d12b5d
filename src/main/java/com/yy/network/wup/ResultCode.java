package com.yy.network.wup;

/**
 * 错误码定义
 */
public interface ResultCode {
}
