/*
 * Records no statistics: all three onEvent overloads have empty bodies, so every event is dropped.
 */
package com.yy.bi.videoeditor.interfaces;

import java.util.Map;

/**
 * 默认的统计事件的实现，空实现
 */
public class DefaultVeStatistics implements IVeStatistics {

    @Override
    public void onEvent(String eventId) {
    }

    @Override
    public void onEvent(String eventId, String label) {
    }

    @Override
    public void onEvent(String eventId, Map<String, String> acc) {
    }
}
