/*
 * Posts a user-made material to the custom-material API: three image urls, the materials string,
 * the owner uid and a public flag. Every value comes from the caller; nothing is read from the
 * signed-in profile, and no access token is set.
 */
package com.duowan.bi.proto;

import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;

/**
 * Saves a material the user made from own pictures (uploaded before; materials: the JSON of its parts).
 */
public class SaveCustomMaterialRequest extends ProtoRequest2<Void> {
    private final String mainImageUrl;
    private final String thumbImageUrl;
    private final String extraImageUrl;
    private final String materials;
    private final String uid;
    private final boolean isPublic;

    public SaveCustomMaterialRequest(String mainImageUrl, String thumbImageUrl, String extraImageUrl, String materials, String uid, boolean isPublic) {
        this.mainImageUrl = mainImageUrl;
        this.thumbImageUrl = thumbImageUrl;
        this.extraImageUrl = extraImageUrl;
        this.materials = materials;
        this.uid = uid;
        this.isPublic = isPublic;
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiCustomMaterial.php";
        builder.method = RequestMethod.POST;
        builder.addParam("funcName", "saveCustomMaterial");
        // The uid is a String here and is sent exactly as passed in.
        builder.addParam("uid", uid);
        builder.addParam("main_img", mainImageUrl);
        builder.addParam("thumb_img", thumbImageUrl);
        builder.addParam("extra_img", extraImageUrl);
        builder.addParam("materials", materials);
        // The flag goes out as a number: true sends 1, false sends 0.
        builder.addParam("is_public", isPublic ? 1 : 0);
    }
}
