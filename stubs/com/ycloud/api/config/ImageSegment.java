// Stand-in for the YY video SDK (not served): an image shown for a time in a video made from images.
package com.ycloud.api.config;

public class ImageSegment {
    public final String path;
    public final float duration;

    /** duration in seconds. */
    public ImageSegment(String path, float duration) {
        this.path = path;
        this.duration = duration;
    }
}
