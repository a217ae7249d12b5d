package com.yy.network.util;

/**
 * Where delivered data came from.
 */
public enum DataFrom {
    Cache,
    Net
}
