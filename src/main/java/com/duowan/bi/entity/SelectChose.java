package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * One option of a "select" form field: the image shown for it.
 */
public class SelectChose implements Serializable {
    public String img;
}
