package com.duowan.bi;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.duowan.bi.account.loginudb.LoginUDBClient;
import com.duowan.bi.ad.toutiao.ToutiaoAdHelper;
import com.duowan.bi.manager.WeChatPayApi;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.Address.AddressRegistry;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.proto.zb.wup.CommonHeaderInterceptor;
import com.duowan.bi.proto.zb.wup.DefaultWupAddressCallback;
import com.duowan.bi.proto.zb.wup.TestWupAddressCallback;
import com.funbox.lang.wup.WupMaster;
import com.yy.commonutil.system.RuntimeContext;
import com.yy.imageloader.FrescoLoader;
import com.yy.network.http.HttpMaster;
import com.yy.network.util.NetworkUtil;
import com.yy.network.wup.WupInitializer;

import tv.athena.util.RuntimeInfo;

/**
 * The application class: holds the process-wide context and main-thread handler and runs the start-up set-up.
 */
public class BiApplication extends Application {
    private static BiApplication instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BiApplication getInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Process-wide context holders: the athena runtime (read by BasicConfig, PrefUtil, basesdk) and commonutil.
        RuntimeInfo.sAppContext = this;
        RuntimeInfo.isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        RuntimeContext.init(this);

        UserModel.init(this);

        // Both WUP clients take their servers from the address callbacks (test address by pref_key_is_test_address).
        WupMaster.setAddressCallback(new DefaultWupAddressCallback());
        WupInitializer.initialize(NetworkUtil.getHttpClient());
        com.yy.network.wup.WupMaster.setAddressCallback(new TestWupAddressCallback());
        com.yy.network.wup.WupMaster.setRequestInterceptor(new CommonHeaderInterceptor());
        // Retrofit needs a base url: the app's default API server.
        String baseUrl = "http://" + AddressRegistry.selectorFor(AddressType.NORMAL).currentAddress() + "/";
        HttpMaster.INSTANCE.init(baseUrl, baseUrl);

        FrescoLoader.init(this);
        ARouter.init(this);

        LoginUDBClient.Companion.getInstance().init(this);
        ToutiaoAdHelper.init(this);
        WeChatPayApi.getInstance().init(this);
    }
}
