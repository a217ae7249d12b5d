/*
 * Serializable holder of a single pic string.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class PicCDNBean implements Serializable {
    public String pic;
}
