package com.bi.minivideo.main.camera.component;

import android.content.Context;

/**
 * An effect panel control that shows an icon from the web; selecting it opens the component panel.
 */
public class WebIcon extends DynamicBaseComponent {

    public WebIcon(Context context) {
        super(context);
    }
}
