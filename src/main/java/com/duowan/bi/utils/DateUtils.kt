/*
 * Builds date values from the current system time in the default time zone. getDateString returns
 * the year followed by a two-digit month and day, so callers can toInt() it. getWeekdayIndex
 * numbers Monday 1 through Sunday 7.
 */
package com.duowan.bi.utils

import java.util.Calendar
import java.util.Date

class DateUtils {
    companion object {
        fun getDateString(): String {
            val cal = Calendar.getInstance()
            cal.time = Date()
            val now =
                StringBuilder(cal.get(Calendar.YEAR).toString()).append((cal.get(Calendar.MONTH) + 1).let {
                    if (it >= 10) {
                        it.toString()
                    } else {
                        "0$it"
                    }
                }).append(cal.get(Calendar.DAY_OF_MONTH).let {
                    if (it < 10) {
                        "0$it"
                    } else {
                        // shl(0) leaves the value unchanged, so days 10 and above are appended as
                        // they are.
                        it.shl(0)
                    }
                })
            return now.toString()
        }

        fun getWeekdayIndex(): String {
            val cal = Calendar.getInstance()
            cal.time = Date()
            // Calendar numbers Sunday 1 to Saturday 7; subtracting 1 makes Sunday 0, which is then
            // mapped to 7.
            return (cal.get(Calendar.DAY_OF_WEEK) - 1).let {
                if (it == 0) {
                    7.toString()
                } else {
                    it.toString()
                }
            }
        }
    }

}
