/*
 * Keeps one statistic data container per class in a lazily created singleton and offers static
 * helpers that report events with the current uid. reportEvent goes through the
 * IHiidoStatisticCore service obtained from Axis. onEvent and reportEventWithCategory call
 * HiidoSDK directly.
 */
package com.bi.minivideo.statistic;

import android.os.Handler;
import android.os.Looper;

import com.bi.basesdk.hiido.IHiidoStatisticCore;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.statistic.BaseStatisticDataContainer;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.Map;

import com.bi.basesdk.app.AppContextHolder;

public class StatisticManager {
    private Map<Class<? extends BaseStatisticDataContainer>, BaseStatisticDataContainer> dataContainers;
    private static Handler sHandlerWurryFree = new Handler(Looper.getMainLooper());

    public static final StatisticManager getInstance() {
        return SingletonHolder.instance;
    }

    public static void onEvent(String key) {
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), key);
    }

    /**
     * The holder class loads on the first getInstance, and class initialization creates the
     * instance once, even across threads.
     */
    private static class SingletonHolder {
        private static final StatisticManager instance = new StatisticManager();
    }


    private StatisticManager() {
        Map<String, Long> lastTimeMap = new HashMap<>();
        dataContainers = new HashMap<>();

    }


    /**
     * args中参数个数必须大于等于2
     * category(分类),key(事件key),value(事件value，若为空传"")
     *
     */
    public static void reportEvent(String... args) {
        // Example: ("cat", "evt", "a", "b") sends category "cat", key "evt" and {key1: "a", key2:
        // "b"}; fewer than 2 args send nothing.
        if (args.length > 2) {
            Map<String, String> valueMap = new HashMap<>();
            for (int i = 2; i < args.length; i++) {
                valueMap.put("key" + (i - 1), args[i]);
            }
            tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), args[0], args[1], valueMap);
        } else if (args.length == 2) {
            tv.athena.core.axis.Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), args[0], args[1]);
        }
    }

    /**
     * 记录事件－带属性
     *
     */
    public static void reportEventWithProps(String eventId, Map<String, String> props) {
        // Uses an empty category.
        reportEventWithCategory(eventId, "", props);
    }

    public static void reportEventWithCategory(String eventId, String eventCategory, Map<String, String> props) {
        Property property = new Property();
        // Null or empty props send an empty Property.
        if (props != null && props.size() > 0) {
            for (Map.Entry<String, String> entry : props.entrySet()) {
                property.putString(entry.getKey(), entry.getValue());
            }
        }
        HiidoSDK.instance().reportTimesEvent(AppContextHolder.getUid(), eventId, eventCategory, property);
    }


    @SuppressWarnings("unchecked")
    public <T extends BaseStatisticDataContainer> T getDataContainer(Class<T> tClass) {
        // The container is created with its no-arg constructor on first request.
        if (!dataContainers.containsKey(tClass)) {
            try {
                dataContainers.put(tClass, tClass.newInstance());
            } catch (Exception e) {
                // If creation fails, nothing is stored and the call returns null.
                MLog.error("wallen", "register  " + e.toString());
            }
        }
        // The cast holds because each value is stored under its own class.
        return (T) dataContainers.get(tClass);
    }


}
