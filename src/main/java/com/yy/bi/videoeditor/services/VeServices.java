/*
 * Process-wide holder of editor settings (app, channel and material ids) and of the services the
 * editor uses. Each service getter is synchronized and asks the factory on first use. It falls
 * back to a built-in default when the factory is unset or returns null, and caches the result
 * until reset. The two server services have no default and may be null. setFactoryClass must
 * therefore run before the first getter; a later change applies only to services not yet cached,
 * or after reset.
 */
package com.yy.bi.videoeditor.services;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.bi.videoeditor.interfaces.DefaultVeCache;
import com.yy.bi.videoeditor.interfaces.DefaultVeReport;
import com.yy.bi.videoeditor.interfaces.DefaultVeStatistics;
import com.yy.bi.videoeditor.interfaces.DefaultVeUserInfo;
import com.yy.bi.videoeditor.interfaces.IVeCache;
import com.yy.bi.videoeditor.interfaces.IVeReport;
import com.yy.bi.videoeditor.interfaces.IVeStatistics;
import com.yy.bi.videoeditor.interfaces.IVeTTS;
import com.yy.bi.videoeditor.interfaces.IVeUserInfo;
import com.yy.bi.videoeditor.interfaces.IVeVenus;
import com.yy.bi.videoeditor.interfaces.ToastVeMessage;
import com.yy.bi.videoeditor.interfaces.VeMessage;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import tv.athena.klog.api.KLog;

public class VeServices {

    /**
     * Identifiers start as empty strings, not null, and their setters are not synchronized.
     */
    private String appId = "";
    private String channelId = "";
    /**
     * The template being edited, for reports; set by the editor when it opens.
     */
    private String materialId = "";
    private String materialName = "";
    /**
     * Null until setFactoryClass succeeds; each getter then returns its default or, for the two
     * server services, null.
     */
    private IVeServicesFactory2 factory;
    /**
     * Cached service instances; each is null until its getter first runs, and again after reset.
     */
    private IVeUserInfo userInfoSrv;
    private @Nullable
    IVeVenus venusSrv;
    private @Nullable
    IVeTTS ttsSrv;
    private VeMessage toastSrv;
    private IVeWatermark watermarkSrv;
    private IVeCache cacheSrv;
    private IVeStatistics statisticsSrv;
    private IVeReport reportSrv;
    private @Nullable
    ServerAPIService serverApiService;
    private @Nullable
    ServerImageService serverImageService;

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final VeServices instance = new VeServices();

    public static VeServices getInstance() {
        return instance;
    }

    private VeServices() {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Stored as given; passing null makes getMaterialId return null instead of the empty default.
     */
    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialName() {
        return materialName;
    }

    /**
     * 获取核心业务，Toast显示接口
     *
     * @return VeMessage
     */
    @NonNull
    public synchronized VeMessage getToastSrv() {
        // A null result from the factory is replaced, so this getter never returns null.
        if (toastSrv == null) {
            // For example, with no factory set, the first call stores a ToastVeMessage and later
            // calls return that same object.
            toastSrv = factory == null ? null : factory.createToastSrv();
            if (toastSrv == null) {
                toastSrv = new ToastVeMessage();
            }
        }
        return toastSrv;
    }

    /**
     * 获取核心业务，用户信息接口
     *
     * @return IVeUserInfo
     */
    @NonNull
    public synchronized IVeUserInfo getUserInfoSrv() {
        if (userInfoSrv == null) {
            userInfoSrv = factory == null ? null : factory.createUserInfoSrv();
            if (userInfoSrv == null) {
                userInfoSrv = new DefaultVeUserInfo();
            }
        }
        return userInfoSrv;
    }

    /**
     * 获取核心业务，水印接口
     *
     * @return IVeWatermark
     */
    @NonNull
    public synchronized IVeWatermark getWatermarkSrv() {
        // A factory without watermark support yields NoOpWatermarkService, whose list method
        // returns null.
        if (watermarkSrv == null) {
            watermarkSrv = factory == null ? null : factory.createWatermarkSrv();
            if (watermarkSrv == null) {
                watermarkSrv = new NoOpWatermarkService();
            }
        }
        return watermarkSrv;
    }

    /**
     * 获取非核心业务，缓存类接口
     *
     * @return IVeCache
     */
    @NonNull
    public synchronized IVeCache getCacheSrv() {
        if (cacheSrv == null) {
            cacheSrv = factory == null ? null : factory.createCacheSrv();
            if (cacheSrv == null) {
                cacheSrv = new DefaultVeCache();
            }
        }
        return cacheSrv;
    }

    /**
     * 获取非核心业务，统计接口
     *
     * @return IVeStatistics
     */
    @NonNull
    public synchronized IVeStatistics getStatisticsSrv() {
        if (statisticsSrv == null) {
            statisticsSrv = factory == null ? null : factory.createStatisticsSrv();
            if (statisticsSrv == null) {
                statisticsSrv = new DefaultVeStatistics();
            }
        }
        return statisticsSrv;
    }

    /**
     * 获取非核心业务，埋点上报数据
     *
     * @return IVeReport
     */
    @NonNull
    public synchronized IVeReport getReportSrv() {
        if (reportSrv == null) {
            reportSrv = factory == null ? null : factory.createReportSrv();
            if (reportSrv == null) {
                reportSrv = new DefaultVeReport();
            }
        }
        return reportSrv;
    }

    /**
     * 获取非核心业务，人脸检测
     *
     * @return IVeVenus
     */
    @NonNull
    public synchronized IVeVenus getVenusSrv() {
        if (venusSrv == null) {
            venusSrv = factory == null ? null : factory.createVenusSrv();
            if (venusSrv == null) {
                venusSrv = new NoOpVenusService();
            }
        }
        return venusSrv;
    }

    /**
     * 获取非核心业务，TTS
     *
     * @return IVeTTS
     */
    @NonNull
    public synchronized IVeTTS getTTSSrv() {
        if (ttsSrv == null) {
            ttsSrv = factory == null ? null : factory.createTTSSrv();
            // The default here is a TTSUtil-backed service rather than a no-op.
            if (ttsSrv == null) {
                ttsSrv = new TTSServiceImpl();
            }
        }
        return ttsSrv;
    }

    /**
     * 客户端请求服务器接口服务
     *
     * @return ServerAPIService
     */
    @Nullable
    public synchronized ServerAPIService getServerApiService() {
        // There is no default. A null result is not cached, so each call retries the factory and
        // logs a warning until it returns a service; callers must check for null.
        if (null == serverApiService) {
            serverApiService = factory == null ? null : factory.createServerAPIService();
            if (null == serverApiService) {
                KLog.warn("VeServices", "创建ServerAPIService实例失败，createServerAPIService返回null");
            }
        }
        return serverApiService;
    }


    /**
     * 客户端请求服务器图片制作接口服务
     *
     * @return ServerImageService
     */
    @Nullable
    public synchronized ServerImageService getServerImageService() {
        // Follows the same retry-and-warn rule as getServerApiService.
        if (null == serverImageService) {
            serverImageService = factory == null ? null : factory.createServerImageService();
            if (null == serverImageService) {
                KLog.warn("VeServices", "创建ServerImageService实例失败，createServerImageService返回null");
            }
        }
        return serverImageService;
    }

    /**
     * 清除所有的缓存
     */
    public synchronized void reset() {
        // Clearing the fields makes the next getter call build each service again from the current
        // factory; the factory and identifiers are kept.
        toastSrv = null;
        userInfoSrv = null;
        watermarkSrv = null;
        cacheSrv = null;
        statisticsSrv = null;
        reportSrv = null;
        ttsSrv = null;
        venusSrv = null;
        serverImageService = null;
        serverApiService = null;
    }

    public void setFactoryClass(Class<? extends IVeServicesFactory2> factoryClass) {
        try {
            // newInstance needs an accessible no-arg constructor; if it throws, the error is
            // printed and the previous factory stays in place. Passing null clears the factory.
            factory = factoryClass == null ? null : factoryClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
