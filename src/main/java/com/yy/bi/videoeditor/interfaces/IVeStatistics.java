/*
 * Reports key events by id alone, with a label, or with string attributes.
 */
package com.yy.bi.videoeditor.interfaces;

import java.util.Map;

/**
 * 组件内用来上报关键事件的方法
 */
public interface IVeStatistics {
    void onEvent(String eventId);

    void onEvent(String eventId, String label);

    void onEvent(String eventId, Map<String, String> acc);
}
