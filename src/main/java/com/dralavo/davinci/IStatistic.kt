/*
 * Declares event reporting by key, with an optional value, a label and value, or a string map.
 */
package com.dralavo.davinci

interface IStatistic {
    fun onEvent(key: String)
    fun onEvent(key: String, value: String)
    fun onEvent(key: String, label: String, value: String)
    fun onEvent(key: String, map: Map<String, String>)
}
