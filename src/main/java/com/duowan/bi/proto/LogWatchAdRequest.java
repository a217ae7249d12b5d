/*
 * Reports that a user watched an ad for a material. It sends both ids, a fixed OS value and a
 * signature computed once, when the object is constructed.
 */
package com.duowan.bi.proto;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.dralavo.commonutil.util.SignUtil;

public class LogWatchAdRequest extends ProtoRequest2<Void> {
    private String biId;
    private String adId;
    private String sign;

    public LogWatchAdRequest(String bi_id, String ad_id) {
        this.biId = bi_id;
        this.adId = ad_id;
        // The signed text covers bi_id, a fixed call_from of "Android" and the uid that UserModel
        // holds at construction time. ad_id is not included.
        this.sign = SignUtil.sign("bi_id:" + bi_id + "&call_from:" + "Android" + "&uid:" + UserModel.getUid());
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "/interface/public/bi/bi/logWatchAd";
        builder.addParam("bi_id", biId);
        builder.addParam("ad_id", adId);
        builder.addParam("sign", sign);
        builder.addParam("os", "Android");
    }
}
