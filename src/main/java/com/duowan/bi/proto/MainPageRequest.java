/*
 * Requests the main page data from the normal address type. Each of the three constructors sets at
 * most one field, so the other field keeps its default: 0 for the int and null for the suffix.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.MainRsp;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

public class MainPageRequest extends ProtoRequest2<MainRsp> {

    private int positionState;
    private String mainSuffix;

    public MainPageRequest() {
    }

    public MainPageRequest(int positionState) {
        this.positionState = positionState;
    }

    public MainPageRequest(String mainSuffix) {
        this.mainSuffix = mainSuffix;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "apiMain_new.php";
        builder.addressType = AddressType.NORMAL;

        // The suffix is appended as it is: "_v2" gives "main_v2". The first two constructors leave
        // it null, which yields "mainnull".
        builder.cacheKey = "main" + mainSuffix;

        // Sent on every request; it is 0 unless the int constructor supplied a value.
        builder.addParam("positionState", positionState);
    }
}
