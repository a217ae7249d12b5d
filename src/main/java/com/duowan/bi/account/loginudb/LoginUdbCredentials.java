/*
 * Plain mutable holder pairing an account string with a password string.
 */
package com.duowan.bi.account.loginudb;

public class LoginUdbCredentials {
    public String account;
    public String password;
}
