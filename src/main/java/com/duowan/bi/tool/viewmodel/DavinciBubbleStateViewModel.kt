/*
 * Decides whether an entrance bubble is shown, posting View.VISIBLE or View.GONE to bubbleState.
 * loadBubbleState fetches the server state over the network only, and applyBubbleState then
 * checks, in order, the server flag, whether this bubble id was already clicked, a week since the
 * last click, the Friday rules and a click count below three. recordEntranceClick saves the click
 * count, the current bubbleId and a date-weekday stamp, which those checks read back, so it
 * depends on a load having set bubbleId first. Requests are tagged with hashCode(), which lets
 * onCleared cancel them.
 */
package com.duowan.bi.tool.viewmodel

import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.duowan.bi.R
import com.duowan.bi.entity.DavinviBubbleStateRsp
import com.duowan.bi.net.ProtoCallback2
import com.duowan.bi.net.ProtoRequest
import com.duowan.bi.net.ProtoResponse
import com.duowan.bi.proto.BubbleStateRequest
import com.duowan.bi.utils.DateUtils
import com.funbox.lang.wup.CachePolicy
import com.yy.mobile.util.pref.SharedPrefUtils

class DavinciBubbleStateViewModel : ViewModel() {
    /**
     * Stays 0 until a response arrives; recordEntranceClick stores it as the last clicked bubble.
     */
    private var bubbleId = 0

    /**
     * Carries a View visibility constant and is set with postValue, so the network callback may
     * update it from any thread.
     */
    val bubbleState = MutableLiveData<Int>()

    fun loadBubbleState() {
        ProtoRequest.create(hashCode(), BubbleStateRequest())
            .execute(CachePolicy.ONLY_NET, object : ProtoCallback2 {
                override fun onResponse(response: ProtoResponse) {
                    val rsp = response.getResponse(BubbleStateRequest::class.java)
                    // A non-positive result code or a missing body hides the bubble.
                    if (response.resultCode > 0 && rsp != null) {
                        applyBubbleState(rsp)
                    } else {
                        bubbleState.postValue(View.GONE)
                    }
                }
            })
    }

    fun recordEntranceClick() {
        SharedPrefUtils.put(
            R.string.pre_key_davinci_entrance_click,
            SharedPrefUtils.getInt(R.string.pre_key_davinci_entrance_click, 0) + 1
        )
        SharedPrefUtils.put(R.string.pre_key_davinci_last_bubble_id, bubbleId)
        SharedPrefUtils.put(
            R.string.pre_key_davinci_click_last_data,
            "${DateUtils.getDateString()}-${DateUtils.getWeekdayIndex()}"
        )
    }

    override fun onCleared() {
        // Uses the same hashCode tag as create, so any request still in flight is dropped.
        ProtoRequest.cancel(hashCode())
        super.onCleared()
    }

    private fun applyBubbleState(rsp: DavinviBubbleStateRsp) {
        // Saved before any early return, so a later click records this id even when the bubble was
        // hidden.
        bubbleId = rsp.id

        if (rsp.show_bubble == 0) {
            bubbleState.postValue(View.GONE)
            return
        }

        // 同一个气泡点击一次之后,就不再显示了
        if (SharedPrefUtils.getInt(R.string.pre_key_davinci_last_bubble_id, 0) == bubbleId) {
            bubbleState.postValue(View.GONE)
            return
        }

        // 每隔一周,显示一次
        val lastData = SharedPrefUtils.getString(R.string.pre_key_davinci_click_last_data, "")
        var lastDateValue = 0
        var lastWeekValue = 0
        // An empty or dash-less stamp leaves both values at 0, so the week check below passes and
        // the bubble shows.
        if (lastData.isNotEmpty() && lastData.split("-").size > 1) {
            lastDateValue = lastData.split("-")[0].toInt()
            lastWeekValue = lastData.split("-")[1].toInt()

        }

        // Subtracts two yyyyMMdd numbers; within one month the difference equals the number of
        // days elapsed.
        if (DateUtils.getDateString().toInt() - lastDateValue >= 7) {
            bubbleState.postValue(View.VISIBLE)
            // 点击次数重置
            SharedPrefUtils.put(R.string.pre_key_davinci_entrance_click, 0)
            return
        }

        // 在周五之前点击而消失的,到周五及以后显示一次
        if (lastWeekValue < 5 && DateUtils.getWeekdayIndex().toInt() >= 5) {
            bubbleState.postValue(View.VISIBLE)
            SharedPrefUtils.put(R.string.pre_key_davinci_entrance_click, 0)
            return
        }

        // 在周五及以后点击而消失的,再隔3天,显示一次
        if (lastWeekValue >= 5
            && DateUtils.getWeekdayIndex().toInt() >= 5
            && DateUtils.getDateString().toInt() - lastDateValue >= 3
        ) {
            bubbleState.postValue(View.VISIBLE)
            SharedPrefUtils.put(R.string.pre_key_davinci_entrance_click, 0)
            return
        }

        // 显示前,点击次数小于三次的,进行显示
        if (SharedPrefUtils.getInt(R.string.pre_key_davinci_entrance_click, 0) < 3) {
            bubbleState.postValue(View.VISIBLE)
            return
        }

        // Reached only once the click count is three or more and none of the time rules above
        // applied.
        bubbleState.postValue(View.GONE)
    }
}
