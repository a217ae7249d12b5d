package com.bi.basesdk.http;

/**
 * Read src code to change the host env
 */
public interface EnvHost {
    String host();

    String quicHost();

    String devHost();

    String preHost();

    String productHost();
}
