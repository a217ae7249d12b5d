package com.duowan.bi.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the users who collected an emoticon package.
 */
public class GetCEmoticonUserListRsp implements Serializable {
    public int totalPageCount;
    public ArrayList<EmoticonCollectorRsp> list;
}
