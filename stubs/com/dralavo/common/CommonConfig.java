// Stand-in for the maker's common SDK configuration (not served), written from its callers: the caller's identity for requests (a proxy the host may set; by default no user), the app context, and a WUP Retrofit on the WUP address (set by the host, else the system property funbox.wup.address).
package com.dralavo.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dralavo.net.wup.converter.WupConverterFactory;
import com.funbox.lang.wup.WupMaster;

import java.util.Locale;

import retrofit2.RetrofitEx;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import tv.athena.util.RuntimeInfo;

public final class CommonConfig {
    public static final CommonConfig instance = new CommonConfig();

    /** Who makes the requests. */
    public interface RequestProxy {
        int appId();

        long uid();

        String version();

        String guid();

        String country();
    }

    private volatile RequestProxy requestProxy;
    private volatile String wupAddress;
    private volatile RetrofitEx retrofit;

    private CommonConfig() {
    }

    public void setRequestProxy(RequestProxy proxy) {
        requestProxy = proxy;
    }

    public void setWupAddress(String address) {
        wupAddress = address;
        retrofit = null;
    }

    public RequestProxy requestProxy() {
        RequestProxy proxy = requestProxy;
        return proxy != null ? proxy : new RequestProxy() {
            @Override
            public int appId() {
                return 0;
            }

            @Override
            public long uid() {
                return 0;
            }

            @Override
            public String version() {
                try {
                    Context context = appContext();
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    return info.versionName != null ? info.versionName : "";
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public String guid() {
                return "";
            }

            @Override
            public String country() {
                return Locale.getDefault().getCountry();
            }
        };
    }

    public Context appContext() {
        return RuntimeInfo.sAppContext;
    }

    public RetrofitEx retrofit() {
        RetrofitEx r = retrofit;
        if (r == null) {
            String address = wupAddress != null ? wupAddress : System.getProperty(WupMaster.ADDRESS_PROPERTY, "");
            if (!address.startsWith("http://") && !address.startsWith("https://")) {
                address = "http://" + address;
            }
            if (!address.endsWith("/")) {
                address = address + "/";
            }
            r = new RetrofitEx.Builder()
                    .baseUrl(address)
                    .addConverterFactory(WupConverterFactory.create("commui", null))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofit = r;
        }
        return r;
    }
}
