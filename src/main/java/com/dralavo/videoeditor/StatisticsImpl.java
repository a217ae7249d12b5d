/*
 * Passes the editor's statistics events to the app's StatisticsUtil, with a plain, labelled or
 * parameterised call chosen by overload.
 */
package com.dralavo.videoeditor;

import com.duowan.bi.statistics.StatisticsUtil;
import com.yy.bi.videoeditor.interfaces.IVeStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计
 */
class StatisticsImpl implements IVeStatistics {
    @Override
    public void onEvent(String ActionId) {
        StatisticsUtil.onEvent(ActionId);
    }

    @Override
    public void onEvent(String strActionId, String lable) {
        StatisticsUtil.onEventWithLabel(strActionId, lable);
    }

    @Override
    public void onEvent(String actionId, Map<String, String> map) {
        // The map is copied into a new HashMap, so the caller's map is not the one passed on. A
        // null map throws NullPointerException here.
        HashMap<String, String> mMap = new HashMap<>(map);
        StatisticsUtil.onEventWithParams(actionId, mMap);
    }
}
