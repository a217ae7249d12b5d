package com.duowan.bi.biz.discovery.bean;

/**
 * The page a moment list is shown on, for the statistics of clicks on it.
 */
public enum FromType {
    NULL,
    /** The moments recommended under a material. */
    MATERIAL_PAGE_RECOMMENDED_MOMENT
}
