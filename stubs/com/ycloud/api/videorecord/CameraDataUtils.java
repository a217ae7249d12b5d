// Stand-in for the YY video SDK (not served): camera facings, flash modes and resolutions.
package com.ycloud.api.videorecord;

public final class CameraDataUtils {
    private CameraDataUtils() {
    }

    public enum CameraFacing {
        FacingUnknown, FacingFront, FacingBack
    }

    public enum FlashMode {
        FlashOff, FlashTorch
    }
}
