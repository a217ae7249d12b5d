package com.bi.baseapi.service;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A module service kept by com.bi.basesdk.service.ServiceManager: started with the app context
 * when first looked up, stopped with the manager.
 */
public interface IService {

    void start(@NonNull Context context);

    void stop();
}
