/*
 * Gives the video editor one new service object on each create call, pairing each editor interface
 * with an implementation in this package. Nothing is cached, so repeated calls return separate
 * instances. Only the server image service has no implementation, and its method always returns
 * null.
 */
package com.dralavo.videoeditor;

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
import com.yy.bi.videoeditor.services.IVeServicesFactory2;
import com.yy.bi.videoeditor.services.IVeWatermark;

public class ServiceFactoryImpl implements IVeServicesFactory2 {


    @Override
    public IVeTTS createTTSSrv() {
        return new TtsImpl();
    }

    @Override
    @Nullable
    public VeMessage createToastSrv() {
        return new ToastImpl();
    }

    @Override
    public IVeCache createCacheSrv() {
        // Most implementation classes here are package-private, so code outside the package
        // reaches them through this factory.
        return new CacheDirProviderImpl();
    }

    @Override
    @Nullable
    public IVeStatistics createStatisticsSrv() {
        return new StatisticsImpl();
    }

    @Override
    @Nullable
    public IVeReport createReportSrv() {
        return new ReportImpl();
    }

    @Nullable
    @Override
    public IVeUserInfo createUserInfoSrv() {
        return new UserInfoImpl();
    }

    @Override
    @Nullable
    public IVeVenus createVenusSrv() {
        // VenusImpl looks up the Venus service in its constructor, so each call here does that
        // lookup again.
        return new VenusImpl();
    }

    @Override
    @Nullable
    public IVeWatermark createWatermarkSrv() {
        return new WatermarkImpl();
    }

    @Override
    @Nullable
    public ServerAPIService createServerAPIService() {
        return new ServerAPIRepositoryImpl();
    }

    @Override
    @Nullable
    public ServerImageService createServerImageService() {
        // Returns null, so the editor gets no server image service from this factory and must cope
        // with it being absent.
        return null;
    }

}
