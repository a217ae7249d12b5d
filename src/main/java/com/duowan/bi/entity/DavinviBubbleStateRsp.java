package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * The tip bubble of the image editor's entrance: which bubble it is, and whether to show it (0 hides it).
 */
public class DavinviBubbleStateRsp implements Serializable {
    public int id;
    public int show_bubble;
}
