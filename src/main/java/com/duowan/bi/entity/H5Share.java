package com.duowan.bi.entity;

import java.io.Serializable;

public class H5Share implements Serializable {
}
