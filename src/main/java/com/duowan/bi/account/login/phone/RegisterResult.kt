/*
 * Plain holder for a result's time, code and message, which start as zero or an empty string.
 */
package com.duowan.bi.account.login.phone

class RegisterResult {
    var time: Long = 0
    var code: Int = 0
    var message: String = ""
}
