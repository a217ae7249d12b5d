package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * The maker of a material: who (uid, nickname, avatar icon) and how many have used it (do_times).
 */
public class MaterialAuthorRsp implements Serializable {
    public long uid;
    public String nickname;
    public String icon;
    public int do_times;
}
