package com.duowan.bi.net;

public enum RequestMethod {
    /** The parameters go in the query string. */
    GET,
    /** The parameters go in a form body. */
    POST
}
