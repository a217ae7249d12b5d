/*
 * Requests one page of the material list from the material API, filtered by category type, by
 * search keyword, or by both.
 */
package com.duowan.bi.proto;

import android.text.TextUtils;

import com.duowan.bi.entity.PhotoSubDetailRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * 素材列表
 */
public class PhotoSubDetailRequest extends ProtoRequest2<PhotoSubDetailRsp> {

    private String type;
    private int page;
    private String keyword;

    /** type: a material category (null: none); keyword: a search (null: none). */
    public PhotoSubDetailRequest(int page, String type, String keyword) {
        this.page = page;
        this.type = type;
        this.keyword = keyword;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "apiMaterial.php";
        // The key starts as null and is set only for a first-page category request with no
        // keyword. A keyword always clears the key, even when a type was also given.
        builder.cacheKey = null;
        builder.addParam("page", page);
        if (!TextUtils.isEmpty(type)) {
            builder.addParam("type", type);
            // For example, page 1 with type "x" gives ProPhotoSubjectDetail_type_x, while page 2
            // gives null.
            builder.cacheKey = page > 1 ? null : "ProPhotoSubjectDetail" + "_type_" + type;
        }
        if (!TextUtils.isEmpty(keyword)) {
            builder.addParam("keyword", keyword);
            builder.cacheKey = null;
        }

        builder.addParam("funcName", "getMaterialList");

    }
}
