package com.duowan.bi.materiallibrary.request;

import com.duowan.bi.entity.TuKuDetailRsp;
import com.yy.network.http.HttpMaster;
import com.yy.network.http.protocol.ProtocolRequest;
import com.yy.network.http.respon.HttpResponse;

import retrofit2.Call;

/**
 * One page (from 1) of the pictures of a material library category.
 */
public class MaterialListRequest extends ProtocolRequest<TuKuDetailRsp> {
    private final int page;
    private final String category;

    public MaterialListRequest(int page, String category) {
        this.page = page;
        this.category = category;
    }

    @Override
    public void prepare() {
        // Only the first page of a category is cached.
        config.url = page <= 1 ? "materiallib/list?cate=" + category : null;
    }

    @Override
    public Call<HttpResponse<TuKuDetailRsp>> createWrappedCall() {
        return HttpMaster.INSTANCE.createApi(MaterialLibApi.class).getList(page, category);
    }
}
