// Stand-in for the QQ open SDK (not served): the QQ sign-in token (never a valid one here).
package com.tencent.connect.auth;

public class QQToken {
}
