/*
 * Pairs one HotKeywordsBean, not a list of them, with totalPageCount.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class HotKeywordsRsp implements Serializable {
    public HotKeywordsBean list;
    public int totalPageCount;
}
