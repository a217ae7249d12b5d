// Stand-in for the YY video SDK (not served): receives a screenshot of a player view.
package com.ycloud.api.common;

import android.graphics.Bitmap;

public interface IBaseVideoScreenShot {
    void videoScreenShot(Bitmap bitmap);
}
