/*
 * Lets the host supply each editor service, and every method may return null. VeServices calls
 * each one lazily and replaces a null with a built-in default for all but the two server services,
 * which it leaves null.
 */
package com.yy.bi.videoeditor.services;

import androidx.annotation.Nullable;

import com.yy.bi.videoeditor.interfaces.IVeCache;
import com.yy.bi.videoeditor.interfaces.IVeReport;
import com.yy.bi.videoeditor.interfaces.IVeStatistics;
import com.yy.bi.videoeditor.interfaces.IVeTTS;
import com.yy.bi.videoeditor.interfaces.IVeUserInfo;
import com.yy.bi.videoeditor.interfaces.IVeVenus;
import com.yy.bi.videoeditor.interfaces.VeMessage;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

/**
 * 用于创建服务实例
 */
public interface IVeServicesFactory2 {

    @Nullable
    IVeCache createCacheSrv();

    @Nullable
    IVeStatistics createStatisticsSrv();

    @Nullable
    IVeReport createReportSrv();

    @Nullable
    IVeTTS createTTSSrv();

    @Nullable
    VeMessage createToastSrv();

    @Nullable
    IVeUserInfo createUserInfoSrv();

    @Nullable
    IVeVenus createVenusSrv();

    @Nullable
    IVeWatermark createWatermarkSrv();

    /**
     * A null here makes VeServices retry this call on each later request, since it does not cache
     * null.
     */
    @Nullable
    ServerAPIService createServerAPIService();

    @Nullable
    ServerImageService createServerImageService();
}
