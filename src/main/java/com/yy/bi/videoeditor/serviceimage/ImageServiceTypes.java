/*
 * Holds only an empty nested entry class, with no fields or methods.
 */
package com.yy.bi.videoeditor.serviceimage;

public class ImageServiceTypes {
    public static class ImageStateEntry {
    }
}
