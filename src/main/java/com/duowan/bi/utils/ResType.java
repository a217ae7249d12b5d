package com.duowan.bi.utils;

/**
 * The kind of file an upload carries.
 */
public enum ResType {
    PICTURE, VIDEO, OTHER
}
