/*
 * Mutable holder pairing a text string with an integer status, initially empty and zero.
 */
package com.duowan.bi.account.login.phone

class PhoneLoginState {
    var text:String= ""

    var status =0
}
