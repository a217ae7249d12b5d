package com.duowan.bi;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralevex.vfly.VenusResourceService;
import com.dralavo.common.CommonConfig;
import com.dralavo.net.wup.converter.WupConverterFactory;
import com.duowan.bi.account.loginudb.LoginUDBClient;
import com.duowan.bi.ad.toutiao.ToutiaoAdHelper;
import com.duowan.bi.manager.WeChatPayApi;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.Address.AddressRegistry;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.proto.zb.wup.CommonHeaderInterceptor;
import com.duowan.bi.proto.zb.wup.DefaultWupAddressCallback;
import com.duowan.bi.proto.zb.wup.TestWupAddressCallback;
import com.duowan.bi.utils.CommonUtils;
import com.funbox.lang.wup.WupMaster;
import com.yy.commonutil.system.RuntimeContext;
import com.yy.imageloader.FrescoLoader;
import com.yy.network.http.HttpMaster;
import com.yy.network.util.NetworkUtil;
import com.yy.network.wup.WupInitializer;

import java.util.Locale;

import okhttp3.OkHttpClient;
import retrofit2.RetrofitEx;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import tv.athena.core.axis.Axis;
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
        // The common library (uploads) asks the WUP server "commui" as this user; Venus reads its model list from the PHP server.
        OkHttpClient client = NetworkUtil.getHttpClient();
        RetrofitEx wupRetrofit = buildWupRetrofit(client);
        CommonConfig.instance.init(this, new AppRequestProxy(), wupRetrofit);
        RetrofitEx phpRetrofit = new RetrofitEx.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
        Axis.INSTANCE.getService(VenusResourceService.class).init(new BiVenusConfig(this, client, wupRetrofit, phpRetrofit));

        FrescoLoader.init(this);
        ARouter.init(this);

        LoginUDBClient.Companion.getInstance().init(this);
        ToutiaoAdHelper.init(this);
        WeChatPayApi.getInstance().init(this);
    }

    /**
     * The Retrofit of the WUP server (the address callback's, else the funbox client's setting); null while none is
     * set, so that calls through it fail instead of the start.
     */
    private static RetrofitEx buildWupRetrofit(OkHttpClient client) {
        String address = new DefaultWupAddressCallback().getAddress();
        if (TextUtils.isEmpty(address)) {
            address = System.getProperty(WupMaster.ADDRESS_PROPERTY);
        }
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            address = "http://" + address;
        }
        if (!address.endsWith("/")) {
            address = address + "/";
        }
        return new RetrofitEx.Builder().baseUrl(address).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(WupConverterFactory.create("commui", null)).build();
    }

    /** Who asks: the signed-in user (uid 0 when signed out), this version, device and country. */
    private static class AppRequestProxy implements CommonConfig.RequestProxy {
        @Override
        public int appId() {
            return 1;
        }

        @Override
        public long uid() {
            return UserModel.isLogined() ? UserModel.getUid() : 0L;
        }

        @Override
        public String version() {
            return CommonUtils.getAppVersion();
        }

        @Override
        public String guid() {
            return CommonUtils.getOldGuid();
        }

        @Override
        public String country() {
            return Locale.getDefault().getCountry();
        }
    }
}
