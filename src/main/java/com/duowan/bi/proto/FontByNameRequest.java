/*
 * Fetches fonts by name from the font API. The constructor joins the given names into one
 * "|"-separated string, so the list is read only once. Later changes to the list do not reach the
 * request.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.GetFontByNameRsp;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;

import java.util.List;

/**
 * 根据字体名获取字体
 */

public class FontByNameRequest extends ProtoRequest2<GetFontByNameRsp> {
    private String fontNames;

    public FontByNameRequest(List<String> fontNameList) {
        this.fontNames = joinNames(fontNameList);
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiFont.php";
        builder.addressType = AddressType.NORMAL;
        // The cache key is the path string itself, so it is the same whatever font names are asked
        // for.
        builder.cacheKey = builder.path;
        builder.addParam("funcName", "getFontByName");
        // The function name is sent twice, once as "funcName" and once as "r", both with the same
        // value.
        builder.addParam("r", "getFontByName");
        builder.addParam("font_names", fontNames);
    }

    /**
     * Puts "|" between the names, but not after the last one, by comparing a running index with
     * size - 1. For example, ["A","B","C"] gives "A|B|C". A null or empty list gives "".
     */
    private String joinNames(List<String> fontNames) {
        if (fontNames != null && fontNames.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            for (String name : fontNames) {
                sb.append(name);
                if (index != fontNames.size() - 1) {
                    sb.append("|");
                }
                index++;
            }
            return sb.toString();
        }
        return "";
    }
}
