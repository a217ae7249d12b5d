/*
 * Fetches the material library's category list through the shared HTTP client. prepare sets the
 * fixed config URL that keys its cache, and createWrappedCall builds the Retrofit call.
 */
package com.duowan.bi.materiallibrary.request;

import com.duowan.bi.entity.TuKuCateListRsp;
import com.yy.network.http.HttpMaster;
import com.yy.network.http.protocol.ProtocolRequest;
import com.yy.network.http.respon.HttpResponse;

import retrofit2.Call;

/**
 * The category names of the material library.
 */
public class MaterialCateListRequest extends ProtocolRequest<TuKuCateListRsp> {

    @Override
    public void prepare() {
        // cached under this url
        config.url = "materiallib/cateList";
    }

    @Override
    public Call<HttpResponse<TuKuCateListRsp>> createWrappedCall() {
        // The API object is created from HttpMaster on every call.
        return HttpMaster.INSTANCE.createApi(MaterialLibApi.class).getCateList();
    }
}
