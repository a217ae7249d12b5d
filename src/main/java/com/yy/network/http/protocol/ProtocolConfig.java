package com.yy.network.http.protocol;

/**
 * 后台接口协议描述
 */
public class ProtocolConfig {

    /**
     * 接口地址，为空时不缓存
     */
    public String url;

    /**
     * 是否解包
     * <p>
     * true == 后台返回数据带 code、msg 包头，就解包
     * <P>
     * false == 后台直接返回原数据结构，没有包头
     */
    public boolean wrapped = true;

}
