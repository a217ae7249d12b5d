package com.duowan.bi.entity;

import java.io.Serializable;

public class GetCEmoticonUserListRsp implements Serializable {
}
