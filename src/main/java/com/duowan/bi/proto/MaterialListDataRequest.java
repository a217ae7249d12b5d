/*
 * Fetches material either as a plain list or as search results for a name, and picks the API
 * function by whether the name is empty. load goes through the two-argument constructor, so the
 * page size is 6 and no request identifier is given. Every build sends num, page and a fixed
 * Fuchuang value of 1.
 */
package com.duowan.bi.proto;

import android.text.TextUtils;

import com.duowan.bi.entity.MaterialListDataRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.funbox.lang.wup.CachePolicy;

/**
 * 搜索列表
 */
public class MaterialListDataRequest extends ProtoRequest2<MaterialListDataRsp> {

    private String name;
    private int page = 1;
    private int num = 6;

    public MaterialListDataRequest(String name, int page) {
        this(name, page, 6);
    }

    /**
     * 获取素材搜索列表数据
     *
     * @param page     分页
     * @param policy   访问网络策略
     * @param callback 回调方法
     */
    public static void load(String name, int page, CachePolicy policy,
                            ProtoCallback2 callback) {
        ProtoRequest.create(null, new MaterialListDataRequest(name, page))
                .execute(policy, callback);
    }

    public MaterialListDataRequest(String name, int page, int num) {
        this.name = name;
        this.page = page;
        this.num = num;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiAutoMakeMaterial.php";
        // A null name is stored back into the field as an empty string, so the checks below see a
        // single empty case.
        name = name != null ? name : "";
        if (TextUtils.isEmpty(name)) {
            // Only the plain list on page 1 is keyed, and this key carries no name. Searches and
            // later pages get no key.
            builder.cacheKey = page == 1 ? "-GetMaterialList-" + name : null;
        }
        if (TextUtils.isEmpty(name)) {
            builder.addParam("funcName", "GetMaterialList");
        } else {
            builder.addParam("funcName", "MaterialListData");
            builder.addParam("name", name);
        }
        builder.addParam("num", num);
        builder.addParam("page", page);
        builder.addParam("Fuchuang", 1);
    }
}
