/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.duowan.bi.account.loginudb;

public class LoginUdbPlaceholder {
}
