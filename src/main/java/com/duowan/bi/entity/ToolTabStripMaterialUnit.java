/*
 * Serializable cell holding an image url, a description and an action url, which it exposes to
 * MaterialCardCellLayout through the CardCellItem interface.
 */
package com.duowan.bi.entity;

import com.duowan.bi.tool.view.MaterialCardCellLayout;

import java.io.Serializable;

public class ToolTabStripMaterialUnit implements MaterialCardCellLayout.CardCellItem, Serializable {
    public String sImgUrl;
    public String sImgDesc;
    public String sActionUrl;

    public String getsImgUrl() {
        return sImgUrl;
    }

    /**
     * imgUrl and getsImgUrl both return sImgUrl, so either one can be used.
     */
    @Override
    public String imgUrl() {
        return sImgUrl;
    }

    @Override
    public String imgDesc() {
        return sImgDesc;
    }

    // a strip unit names no material kind
    @Override
    public String cateType() {
        return null;
    }

    public String getsActionUrl() {
        return sActionUrl;
    }
}
