// Stand-in for the GDT ad SDK (not served): a loaded express ad view (the stand-in never loads one).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private final AdData boundData;

    public NativeExpressADView(Context context, AdData boundData) {
        super(context);
        this.boundData = boundData;
    }

    public void render() {
    }

    public void destroy() {
    }

    public AdData getBoundData() {
        return boundData;
    }
}
