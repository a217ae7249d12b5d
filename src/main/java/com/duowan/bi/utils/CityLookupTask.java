/*
 * Runnable that checkIpAsync starts on a new thread; it runs the blocking queryCity request, and
 * CityCallback chains it to queryIpInfo with the caller's callback.
 */
package com.duowan.bi.utils;

import com.dralavo.commonutil.util.Method;

class CityLookupTask implements Runnable {
    final ExtNetworkIpChecker checker;
    final Method.Action1 callback;

    CityLookupTask(ExtNetworkIpChecker checker, Method.Action1 callback) {
        this.checker = checker;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.checker.queryCity(new CityCallback(this));
    }
}
