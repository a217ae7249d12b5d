// Stand-in for the YY sign-in SDK (not served): the signed-in account.
package com.yy.platform.loginlite;

public class YYInfo {
    public long mUid;
}
