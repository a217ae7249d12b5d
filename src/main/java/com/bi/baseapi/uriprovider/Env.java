package com.bi.baseapi.uriprovider;

/**
 * The server environment the app talks to.
 */
public enum Env {
    Dev,
    Test,
    Product
}
