// Stand-in for the YY sign-in SDK (not served): the account a third-party sign-in gives.
package com.yy.platform.loginlite;

public class ThirdInfo {
    public long mUid;
    public String mCredit;
    public String mThirdInfo;
}
