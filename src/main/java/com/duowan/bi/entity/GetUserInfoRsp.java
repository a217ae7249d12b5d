/*
 * Serializable bundle of a UserProfile, a MaterialListRsp page and a GetEmoticonDataRsp page.
 */
package com.duowan.bi.entity;

import com.duowan.bi.wup.ZB.UserProfile;
import java.io.Serializable;

public class GetUserInfoRsp implements Serializable {
    public UserProfile tProfile;
    public MaterialListRsp material;
    public GetEmoticonDataRsp emoticon;
}
