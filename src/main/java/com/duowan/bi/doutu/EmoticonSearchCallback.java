/*
 * Handles the hot-search-keyword response for `EmoticonSearchActivity`. The caller must set
 * `activity` before the request returns. On success it replaces the activity's keyword list and
 * redraws it. On a network failure with no keywords already shown, it hides the keyword section.
 */
package com.duowan.bi.doutu;

import android.view.View;

import com.duowan.bi.R;
import com.duowan.bi.entity.DouTuHotSearchWordRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.DouTuHotSearchWordRequest;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.wup.DataFrom;

class EmoticonSearchCallback implements ProtoCallback2 {
     EmoticonSearchActivity activity;

    @Override
    public void onResponse(ProtoResponse response) {

        // Stops early when the activity is destroyed, so no views of a finished screen are
        // touched.
        if (activity.isDestroyed()) {
            return;
        }

        DouTuHotSearchWordRsp rsp = response.getResponse(DouTuHotSearchWordRequest.class);
        if (response.resultCode >= 0 && rsp != null) {
            activity.hotKeywords.clear();
            activity.hotKeywords.addAll(rsp.data);
            activity.showHotKeywords();
        } else {
            // Only a network result may hide the section, and only when no earlier keywords exist;
            // previously shown keywords stay on screen.
            if (response.dataFrom == DataFrom.Net) {
                if (response.resultCode < 0 || rsp == null) {
                    if (activity.hotKeywords == null || activity.hotKeywords.size() <= 0) {
                        activity.hotText.setVisibility(View.GONE);
                        activity.hotKeywordsLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // The toast is independent of the branches above, so it can show alongside the hidden
        // section.
        if (response.dataFrom == DataFrom.Net && response.resultCode == ResponseCode2.NETWORK_UNAVAILABLE) {//网络不能使用，弹出提示框
            ToastUtil.show(R.string.net_null);
        }
    }
}
