/*
 * Empty holder whose nested HolderItem is the element type named by ListTypeToken.
 */
package com.yy.bi.videoeditor.pojo.timeline;

public class TimelineHolder {
    public static class HolderItem {

    }
}
