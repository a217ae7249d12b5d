// Stand-in for the YY sign-in SDK (not served): the statistics the SDK reports through the app (the stand-in reports none).
package com.yy.platform.loginlite;

import java.util.Map;

public interface ILoginliteListener {
    interface ILoginliteHiidoMetricsStatisApi {
        void reportCount(int id, String uri, String countName, long count);

        void reportCount(int id, String uri, String countName, long count, int times);

        void reportReturnCode(int id, String uri, long time, String code);

        void reportStatisticContentTemporary(String act, Map<String, Integer> intFields, Map<String, Long> longFields,
                                             Map<String, String> stringFields);
    }
}
