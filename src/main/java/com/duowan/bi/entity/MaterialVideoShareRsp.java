package com.duowan.bi.entity;

import java.io.Serializable;

public class MaterialVideoShareRsp implements Serializable {
}
