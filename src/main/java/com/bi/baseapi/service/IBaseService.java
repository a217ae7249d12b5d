package com.bi.baseapi.service;

import android.content.Context;

/**
 * Marker of a service contract that the app implements for a module: set up with the app's
 * context and let go of what it holds.
 */
public interface IBaseService {
    void init(Context context);

    void release();
}
