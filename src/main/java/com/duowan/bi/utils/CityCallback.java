/*
 * Second stage of the background IP lookup: when queryCity returns a city bean with a non-empty
 * cip, it passes that cip and the task's original callback to queryIpInfo.
 */
package com.duowan.bi.utils;

import android.text.TextUtils;

import com.duowan.bi.entity.CheckExtIPInfo;
import com.dralavo.commonutil.util.Method;

class CityCallback implements Method.Action1<CheckExtIPInfo.ExtCityBean> {
    final CityLookupTask task;

    CityCallback(CityLookupTask task) {
        this.task = task;
    }

    @Override
    public void invoke(CheckExtIPInfo.ExtCityBean extCityBean) {
        if (extCityBean != null && !TextUtils.isEmpty(extCityBean.cip)) {
            this.task.checker.queryIpInfo(extCityBean.cip, this.task.callback);
        }
    }
}
