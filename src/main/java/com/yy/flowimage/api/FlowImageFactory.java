package com.yy.flowimage.api;

import android.content.Context;

/**
 * Supplied by the host app (by class, see FlowImageOptions.Builder.setFactory): the music picker
 * and the statistics the editor uses.
 */
public interface FlowImageFactory {

    IMusicSrc createMusicSrc(Context context);

    /**
     * May return null; the editor then reports nothing.
     */
    IStatSrv createStatSrv(Context context);
}
