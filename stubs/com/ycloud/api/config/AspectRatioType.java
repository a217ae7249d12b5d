// Stand-in for the YY video SDK (not served): recording aspect ratios.
package com.ycloud.api.config;

public enum AspectRatioType {
    ASPECT_RATIO_16_9, ASPECT_RATIO_OTHER
}
