/*
 * Builds a POST that stores a text message and/or a list of image strings through the collect
 * endpoint, with no typed response. The sign parameter is computed over a fixed prefix plus the
 * message text.
 */
package com.duowan.bi.proto;

import android.text.TextUtils;

import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.dralavo.commonutil.util.SignUtil;

import java.util.List;

/**
 * 收藏消息
 */

public class CollectMessageRequest extends ProtoRequest2<Void> {

    private String message;
    private List<String> imgs;

    public CollectMessageRequest(String message, List<String> imgs) {
        this.message = message;
        this.imgs = imgs;
    }


    @Override
    public void buildRequest(RequestBuilder2 reqBuilder) {
        reqBuilder.path = "app/index.php?r=Collect/CollectMessage";
        reqBuilder.method = RequestMethod.POST;
        // The signed string starts with fixed func, call_from and content fields, and only the
        // message is appended after "content:", so the image list does not affect the signature.
        StringBuilder sign = new StringBuilder();
        sign.append("func:CollectMessage&call_from:Android&content:");

        // Images are joined by hand into a JSON-style string array, e.g. a and b give ["a","b"]; a
        // null or empty list leaves the imgs param out.
        if (imgs != null && imgs.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (int i = 0; i < imgs.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("\"");
                sb.append(imgs.get(i));
                sb.append("\"");
            }
            sb.append("]");
            reqBuilder.addParam("imgs", sb.toString());
        }

        // A null or empty message is neither sent nor signed, so the signature then covers only
        // the prefix ending in "content:".
        if (!TextUtils.isEmpty(message)) {
            reqBuilder.addParam("message", message);
            sign.append(message);
        }

        reqBuilder.addParam("sign", SignUtil.sign(sign.toString()));
    }
}
