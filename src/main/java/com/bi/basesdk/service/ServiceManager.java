/*
 * Caches SDK service implementations by interface class and drives their lifecycle. A service
 * arrives either through register or, for interfaces listed in serviceImplNames, by reflection on
 * the first getService call, after which the loaded service is registered and started with the
 * application context. start and stop walk originListeners, so services receive lifecycle calls in
 * registration order, while mListeners answers lookups. Every instance method that reads or
 * changes either collection synchronizes on the single instance.
 */
package com.bi.basesdk.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bi.baseapi.service.IService;
import com.bi.baseapi.service.expose.IExposeService;
import com.bi.baseapi.service.objectbox.IObjectBoxService;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.FP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK模块对外暴露服务接口缓存工具类
 */
public class ServiceManager implements IService {

    /**
     * Maps each service interface to the implementation class name that loadService creates by
     * reflection when nothing is registered; for an interface missing here, an unregistered
     * getService returns null.
     */
    private static final Map<Class<? extends IService>, String> serviceImplNames = new HashMap<>();

    static {
        serviceImplNames.put(IExposeService.class, "com.bi.minivideo.expose.ExposeServiceImpl");
        serviceImplNames.put(IObjectBoxService.class, "com.bi.minivideo.objectbox.ObjectBoxServiceImpl");
    }

    private static ServiceManager instance;

    /**
     * Keeps registration order for start and stop. A class registered twice appears twice, so the
     * latest service for it receives start and stop twice.
     */
    private List<Class<? extends IService>> originListeners = new ArrayList<>();
    private Map<Class<? extends IService>, IService> mListeners = new HashMap<>();

    @Override
    public synchronized void start(@NonNull Context context) {
        for (Class<? extends com.bi.baseapi.service.IService> cls : originListeners) {
            mListeners.get(cls).start(context);
        }
    }

    @Override
    public synchronized void stop() {
        for (Class<? extends com.bi.baseapi.service.IService> cls : originListeners) {
            mListeners.get(cls).stop();
        }
    }

    /**
     * 获取当前类的实例
     */
    public static final ServiceManager getInstance() {
        if (null == instance) {
            synchronized (ServiceManager.class) {
                if (null == instance) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册方法
     *
     * @param tClass  监听的Class
     * @param service 实现类
     */
    public synchronized <T extends com.bi.baseapi.service.IService> void register(Class<T> tClass, T service) {
        Log.d("ServiceManager", "register():" + service);
        // A second registration for the same class replaces the map entry but adds another list
        // entry.
        originListeners.add(tClass);
        mListeners.put(tClass, service);
    }

    /**
     * 获取对外服务的实例
     *
     * @param tClass 监听服务的Class
     * @return 服务的实例
     */
    public synchronized <T extends com.bi.baseapi.service.IService> T getService(Class<T> tClass) {
        Log.d("ServiceManager", "obtains():" + tClass);
        // A registered service is returned as is; otherwise loadService tries to create one.
        IService t = mListeners.get(tClass);
        if (t != null) {
            return (T) t;
        }
        return (T) loadService(tClass);
    }

    private <T extends com.bi.baseapi.service.IService> IService loadService(Class<T> tClass) {
        String serviceImplName = serviceImplNames.get(tClass);
        if (FP.empty(serviceImplName)) {
            return null;
        }
        // createService calls register on getInstance(), which is this same object. Java monitors
        // are reentrant, so the nested synchronized call does not block. If creation failed,
        // nothing was registered and null is returned.
        createService(tClass, serviceImplName);
        IService iService = mListeners.get(tClass);
        if (iService != null) {
            // Only a service loaded here is started immediately; a service passed to register is
            // started only by start.
            iService.start(BasicConfig.getInstance().getAppContext());
        }
        return iService;
    }

    /**
     * Needs an accessible no-argument constructor. Any reflection or cast failure is printed, and
     * the service stays unregistered.
     */
    private static <T extends com.bi.baseapi.service.IService> void createService(Class<T> tClass, String implClassName) {
        if (tClass != null && !TextUtils.isEmpty(implClassName)) {
            try {
                Class<?> clazz = Class.forName(implClassName);
                Object instance = clazz.newInstance();
                T iService = tClass.cast(instance);
                ServiceManager.getInstance().register(tClass, iService);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

        }
    }
}
