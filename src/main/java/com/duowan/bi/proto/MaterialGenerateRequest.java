package com.duowan.bi.proto;

import com.duowan.bi.entity.GetImageRsp;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes a material (image or video) from the filled-in form (one value a form field) on the server that server names (an AddressType name, default NORMAL).
 */
public class MaterialGenerateRequest extends ProtoRequest2<GetImageRsp> {
    private final String biId;
    private final HashMap<String, String> form;
    private final String server;
    private final String accessToken;

    public MaterialGenerateRequest(String biId, HashMap<String, String> form, String server, String accessToken) {
        this.biId = biId;
        this.form = form;
        this.server = server;
        this.accessToken = accessToken;
    }

    public MaterialGenerateRequest(String biId, HashMap<String, String> form, String server) {
        this(biId, form, server, null);
    }

    /** The AddressType of that name; NORMAL for null or an unknown name. */
    static AddressType addressTypeOf(String server) {
        for (AddressType type : AddressType.values()) {
            if (type.name().equals(server)) {
                return type;
            }
        }
        return AddressType.NORMAL;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiMaterialMake.php";
        builder.method = RequestMethod.POST;
        builder.addressType = addressTypeOf(server);
        builder.accessToken = accessToken;
        builder.connectTimeout = 60;
        builder.readTimeout = 60;
        builder.writeTimeout = 60;
        builder.addParam("funcName", "makeMaterial");
        builder.addParam("bi_id", biId);
        if (form != null) {
            for (Map.Entry<String, String> e : form.entrySet()) {
                builder.addParam(e.getKey(), e.getValue());
            }
        }
    }
}
