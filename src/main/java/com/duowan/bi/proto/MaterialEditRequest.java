package com.duowan.bi.proto;

import com.duowan.bi.entity.MaterialEditH5Rsp;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes an H5 material from the filled-in form (one value a form field); server names the AddressType of the server that makes it (default NORMAL). Making takes long: 60 s time-outs.
 */
public class MaterialEditRequest extends ProtoRequest2<MaterialEditH5Rsp> {
    private final String biId;
    private final HashMap<String, String> form;
    private final String server;

    public MaterialEditRequest(String biId, HashMap<String, String> form, String server) {
        this.biId = biId;
        this.form = form;
        this.server = server;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiMaterialMake.php";
        builder.method = RequestMethod.POST;
        builder.addressType = MaterialGenerateRequest.addressTypeOf(server);
        builder.connectTimeout = 60;
        builder.readTimeout = 60;
        builder.writeTimeout = 60;
        builder.addParam("funcName", "makeH5Material");
        builder.addParam("bi_id", biId);
        if (form != null) {
            for (Map.Entry<String, String> e : form.entrySet()) {
                builder.addParam(e.getKey(), e.getValue());
            }
        }
    }
}
