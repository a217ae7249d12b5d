package com.duowan.bi.tool;

import com.duowan.bi.entity.MaterialListRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.MaterialListRequest;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.wup.DataFrom;

/**
 * Material list (old screen): the first page of the materials of the type fills the tabs (the
 * list answers no categories, so there is the "全部" tab only). It may be answered twice, from the
 * cache and then from the net; each answer replaces the pages.
 */
class MaterialListCallback implements ProtoCallback2 {
    private final MaterialListActivityNew activity;

    MaterialListCallback(MaterialListActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ProtoResponse response) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.dismissLoading();
        MaterialListRsp rsp = response == null ? null : response.getResponse(MaterialListRequest.class);
        if (rsp != null && rsp.list != null && !rsp.list.isEmpty()) {
            activity.pagerAdapter.updateData(null, rsp.list, rsp.totalPageCount);
        } else if (response != null && response.resultCode != ResponseCode2.SUCCESS && response.dataFrom == DataFrom.Net && activity.pagerAdapter.getCount() == 0) {
            ToastUtil.show("加载失败，请检查网络");
        }
    }
}
