/*
 * Serializable paging counts and the next page number, plus category and keyword strings that
 * start null.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class MorePreviewData implements Serializable {
    public int totalCount;
    public int nextPage;
    public int totalPageCount;

    public String category = null;
    public String keyword = null;
}
