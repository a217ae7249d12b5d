/*
 * Back-press hook, implemented by BaseFragment with a default of false.
 */
package com.yy.framework.basic;

public interface OnBackPressHandler {
    boolean onBackPressed();
}
