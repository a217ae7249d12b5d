/*
 * Forwards every analytics event overload to StatisticsUtil unchanged. The edit-complete event
 * also reports usage for the numeric ids carried in its label and value.
 */
package com.duowan.bi.statistics

import android.text.TextUtils
import com.duowan.bi.proto.LogUsedTimesRequest
import com.dralavo.davinci.IStatistic

class DavinciStatistic : IStatistic {
    override fun onEvent(key: String) {
        StatisticsUtil.onEvent(key)
    }

    override fun onEvent(key: String, value: String) {
        StatisticsUtil.onEventWithValue(key, value)
    }

    override fun onEvent(key: String, label: String, value: String) {
        StatisticsUtil.onEventWithLabelValue(key, label, value)

        // On edit completion, label and value carry numeric ids whose usage is reported
        if ("DavinciEditCompleteClick" == key) {
            // An empty or non-digit label skips the usage report, so only a string such as "42"
            // reaches toInt and logs id 42; the value is checked the same way.
            if (label.isNotEmpty() && TextUtils.isDigitsOnly(label)) {
                LogUsedTimesRequest.logUsed(label.toInt())
            }

            if (value.isNotEmpty() && TextUtils.isDigitsOnly(value)) {
                LogUsedTimesRequest.logUsedAlt(value.toInt())
            }
        }
    }

    override fun onEvent(key: String, map: Map<String, String>) {
        StatisticsUtil.onEventWithMap(key, map)
    }
}
