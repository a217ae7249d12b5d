/*
 * Holds only an empty nested task entry class, with no members.
 */
package com.yy.bi.videoeditor.serviceimage;

public class ImageTaskTypes {

    public static class ImageTaskEntry {
    }
}
