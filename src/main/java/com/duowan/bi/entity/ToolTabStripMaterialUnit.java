package com.duowan.bi.entity;

import java.io.Serializable;

public class ToolTabStripMaterialUnit implements Serializable {
    public String sImgUrl;
    public String sImgDesc;
    public String sActionUrl;

    public String getsImgUrl() {
        return sImgUrl;
    }

    public String imgDesc() {
        return sImgDesc;
    }

    public String getsActionUrl() {
        return sActionUrl;
    }
}
