/*
 * Collects, for each type id, the set of expression ids seen and reports each type's ids as one
 * statistics event. All state is static and shared by every caller. addTypeId and addExpressionId
 * fill it, setTypeEnabled and isTypeEnabled keep a per-type flag, reportAllTypes sends one event
 * per registered type that has ids, and reset clears all of it. A type is reported only if it was
 * registered with addTypeId; ids recorded under an unregistered type are kept but never sent.
 */
package com.bi.minivideo.main.camera.record.game;

import android.util.SparseArray;

import com.bi.basesdk.app.AppContextHolder;
import com.bi.basesdk.hiido.IHiidoStatisticCore;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.log.MLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tv.athena.core.axis.Axis;

public class ExpressionStatisticHelper {

    /**
     * 记录每个typeId对应的id集合
     */
    private static SparseArray<Set<Integer>> expressionIds = new SparseArray<>();

    /**
     * Types that reportAllTypes walks; ids added under a type missing from this set are not
     * reported.
     */
    private static Set<Integer> typeIds = new HashSet<>();

    /**
     * A missing key means enabled, so after reset every type counts as enabled again.
     */
    private static SparseArray<Boolean> typeStates = new SparseArray<>();

    /**
     * 每个对应的typeId是否可用
     */
    public static void setTypeEnabled(int typeId, boolean valid) {
        typeStates.put(typeId, valid);
    }

    /**
     * typeId是否可用，未设置时默认可用
     */
    public static boolean isTypeEnabled(int typeId) {
        Boolean value = typeStates.get(typeId);
        // Unboxes the stored flag and falls back to true when the type was never set.
        return value == null ? true : value;
    }

    /**
     * 更新typeId
     */
    public static void addTypeId(int typeId) {
        MLog.info("ExpressionStatisticHelp", "updateTypeIds " + "type:" + typeId);
        typeIds.add(typeId);
    }

    /**
     * 添加对应的浮层ID
     */
    public static void addExpressionId(int typeId, int expressionId) {
        Set<Integer> idSet = expressionIds.get(typeId);
        // Creates the set lazily on first use for a type; an existing empty set is also replaced
        // by a new one.
        if (FP.empty(idSet)) {
            idSet = new HashSet<>();
            expressionIds.put(typeId, idSet);
        }
        idSet.add(expressionId);
    }

    public static void reset() {
        // Each store is cleared on its own, so reset works whatever mix of them is filled.
        if (!FP.empty(typeStates)) {
            typeStates.clear();
        }
        if (!FP.empty(expressionIds)) {
            expressionIds.clear();
        }
        if (!FP.empty(typeIds)) {
            typeIds.clear();
        }
        MLog.info("ExpressionStatisticHelp", "reset");
    }

    /**
     * 上报所有的类型数据
     */
    public static void reportAllTypes() {
        // Returns without sending anything when no expression id has been recorded for any type.
        if (!FP.empty(expressionIds)) {
            for (Integer typeId : typeIds) {
                if (typeId == null) {
                    continue;
                }
                reportType(typeId);
            }
        }
    }

    private static void reportType(int typeId) {
        if (FP.empty(expressionIds)) {
            MLog.info("ExpressionStatisticHelp", "getShowStatisicId expressionIds is null!");
            return;
        }
        Set<Integer> idSet = expressionIds.get(typeId);
        if (FP.empty(idSet)) {
            MLog.info("ExpressionStatisticHelp", "getShowStatisicId idSet is null!");
            return;
        }
        //  k-v结构：typeId - idSet id1_id2_id3_...
        StringBuilder builder = new StringBuilder("");
        //末尾不加_
        int i = 1;
        // i counts every element, nulls included, and "_" is added while i is below the set size,
        // so {3, 7} gives "3_" then "7", i.e. "3_7"; the order follows HashSet iteration, not
        // insertion.
        for (Integer id : idSet) {
            if (id != null) {
                builder.append("" + id);
                if (i < idSet.size()) {
                    builder.append("_");
                }
            }
            i++;
        }
        String ids = builder.toString();
        MLog.info("ExpressionStatisticHelp", "typeId:" + typeId + " ids:" + ids);
        sendStatistic(typeId + "", ids);
    }

    public static void sendStatistic(String key2, String key3) {
        Map<String, String> params = new HashMap<>();
        params.put("key1", "3");
        //分组类型id
        params.put("key2", key2);
        //key3 id集合，多个用 _ 连接
        params.put("key3", key3);
        // Fetches the statistics service from Axis on each call and sends the map with the current
        // uid.
        Axis.INSTANCE.getService(IHiidoStatisticCore.class).sendEventStatistic(AppContextHolder.getUid(), "20321", "0001", params);
    }


}
