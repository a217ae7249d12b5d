package com.duowan.bi.entity;

import java.io.Serializable;

public class MemberBuyInfoRsp implements Serializable {
}
