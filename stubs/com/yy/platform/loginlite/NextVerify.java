// Stand-in for the YY sign-in SDK (not served): a second verification step the server asks for.
package com.yy.platform.loginlite;

public class NextVerify {
    public String mDynVer;
}
