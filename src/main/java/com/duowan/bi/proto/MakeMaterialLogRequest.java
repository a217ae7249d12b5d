/*
 * Reports that a material was used by sending its bi_id, the user id (or -1 for a guest) and a
 * signature over the id. submitLog builds and sends the request and only logs the response
 * message. toString supplies the cache key.
 */
package com.duowan.bi.proto;

import android.util.Log;

import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.RequestBuilder2;
import com.dralavo.commonutil.util.SignUtil;

import java.util.Locale;

/**
 * 使用素材日志请求
 */
public class MakeMaterialLogRequest extends ProtoRequest2<Void> {
    private String biId;

    public MakeMaterialLogRequest(String biId) {
        this.biId = biId;
    }

    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "commom/apiStatistics.php";
        // The key is toString, e.g. biId "12" gives "ProLogMakeMaterial{biId='12'}", so requests
        // for the same id share a key.
        reqBuilder.cacheKey = this.toString();
        reqBuilder.addParam("funcName", "logMakeMaterial");
        reqBuilder.addParam("r", "logMakeMaterial");
        // A logged-out user is sent as -1, so the uId param is present in every request.
        reqBuilder.addParam("uId", UserModel.isLogined() ? UserModel.getUid() : -1L);
        reqBuilder.addParam("bi_id", biId);
        reqBuilder.addParam("sign", buildSign(biId, "Android"));
    }

    public static void submitLog(String biId) {
        MakeMaterialLogRequest request = new MakeMaterialLogRequest(biId);
        // The instance's own hashCode is the id given to create, since this class does not
        // override hashCode.
        ProtoRequest.create(request.hashCode(), request).execute(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                Log.d("ProLogMakeMaterial", "onResponse: msg" + response.message);
            }
        });
    }

    @Override
    public String toString() {
        return "ProLogMakeMaterial{" +
                "biId='" + biId + '\'' +
                '}';
    }

    private Object buildSign(String bi_id, String call_from) {
        // call_from comes before content in the signed string, e.g.
        // "func:logMakeMaterial&call_from:Android&content:12"; SignUtil.sign turns that string
        // into the sent sign value.
        return SignUtil.sign(String.format(Locale.getDefault(), "func:logMakeMaterial&call_from:%s&content:%s", call_from, bi_id));
    }
}
