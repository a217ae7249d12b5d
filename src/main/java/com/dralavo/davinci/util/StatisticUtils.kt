package com.dralavo.davinci.util

import com.dralavo.davinci.editor.DavinciComponents

/**
 * Sends the editor's events to the host's IStatistic (DavinciOption.statisticClass); without one
 * they are dropped.
 */
object StatisticUtils {

    fun onEvent(key: String) {
        DavinciComponents.Provider.provideStatistic()?.onEvent(key)
    }

    fun onEvent(key: String, value: String) {
        DavinciComponents.Provider.provideStatistic()?.onEvent(key, value)
    }

    fun onEvent(key: String, label: String, value: String) {
        DavinciComponents.Provider.provideStatistic()?.onEvent(key, label, value)
    }

    fun onEvent(key: String, map: Map<String, String>) {
        DavinciComponents.Provider.provideStatistic()?.onEvent(key, map)
    }
}
