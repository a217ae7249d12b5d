package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * status 2: the picture is stored in the user's emoticons.
 */
public class EmoticonIsStoreRsp implements Serializable {
    public int status;
}
