/*
 * Loads the images of one list by its id from the doutu API. The cache key includes the list id,
 * so each list is keyed separately.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetDouTuListidDataRsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

/**
 * The images of one hot list.
 */
public class DouTuListidRequest extends ProtoRequest2<GetDouTuListidDataRsp> {
    private final String listId;

    public DouTuListidRequest(String listId) {
        this.listId = listId;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "doutu/apiDoutu.php";
        builder.addParam("funcName", "GetDouTuListidData");
        builder.addParam("listId", listId);
        // List "abc" uses "GetDouTuListidData_abc", and a null id gives "GetDouTuListidData_null".
        builder.cacheKey = "GetDouTuListidData_" + listId;
    }
}
