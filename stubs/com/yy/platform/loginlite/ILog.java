// Stand-in for the YY sign-in SDK (not served): where the SDK writes its log.
package com.yy.platform.loginlite;

public interface ILog {
    void i(String tag, String msg);
}
