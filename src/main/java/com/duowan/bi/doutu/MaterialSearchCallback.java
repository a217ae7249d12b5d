/*
 * Handles the material search response for `EmoticonSearchActivity`. It updates the header's
 * material data and the total page count. It always ends by asking the activity to refresh its
 * result state for the searched keyword.
 */
package com.duowan.bi.doutu;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.SearchRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.SearchRequest;

import java.util.ArrayList;

class MaterialSearchCallback implements ProtoCallback2 {
    EmoticonSearchActivity activity;
    String keyword;

    @Override
    public void onResponse(ProtoResponse response) {
        SearchRsp rsp = response.getResponse(SearchRequest.class);
        if (response.resultCode >= ResponseCode2.SUCCESS
                && null != rsp
                ) {
            ArrayList<MaterialItem> mItems = rsp.list;
            // A null list clears the header, while an empty list leaves the header and
            // `materialPage` as they were.
            if (mItems == null) {
                activity.headerView.setMaterialData(null);
            } else {
                if(null != mItems && mItems.size() > 0){
                    activity.materialPage = rsp.totalPageCount;//初始总页数

                    activity.headerView.setMaterialData(rsp.list);
                }
            }
        } else if (response.resultCode != ResponseCode2.NETWORK_UNAVAILABLE) {
            activity.headerView.setMaterialData(null);
        }

        // Runs on every outcome, including the network-unavailable case, so the result state is
        // refreshed after each response.
        activity.updateResultState(keyword);
    }
}
