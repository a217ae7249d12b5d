package com.duowan.bi.entity;

import java.io.Serializable;

public class MaterialAuthorRsp implements Serializable {
}
