// Replacement for the GSLB HTTP-DNS SDK (not served), written from its callers: answers from a host setting, else no answer (system DNS).
package com.yy.gslbsdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Hosts are named in the system property {@value #HOSTS_PROPERTY} as host=ipv4 pairs split by
 * commas, "*" standing for any host, e.g. api.example.org=127.0.0.1,*=127.0.0.1. A host not named
 * gets an empty answer, so that the caller asks the system DNS.
 */
public class HttpDnsService {
    public static final String HOSTS_PROPERTY = "gslb.hosts";

    private static final HttpDnsService INSTANCE = new HttpDnsService();

    public static HttpDnsService getService(Context context, String accountId, Executor executor, String deviceId, String isp) {
        return INSTANCE;
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setGslbEventMessager(GslbEvent.GslbEventListener listener) {
    }

    public void setCacheMaxExpired(int seconds) {
    }

    public void setPreResolveAfterNetworkChanged(boolean enabled) {
    }

    public void setPreResolveHosts(List<String> hosts) {
    }

    public DnsResultInfo getIpsByHost(String host) {
        DnsResultInfo info = new DnsResultInfo();
        String address = lookup(host);
        if (address != null) {
            info.mIps = new String[]{address};
            info.mErrorCode = DnsResultInfo.SUCCESS;
            info.mDataSource = 1;
        }
        return info;
    }

    public DnsResultInfo getIpsByHostAsync(String host, boolean useExpired, boolean refresh) {
        return getIpsByHost(host);
    }

    private static String lookup(String host) {
        String setting = System.getProperty(HOSTS_PROPERTY, "");
        String any = null;
        for (String pair : setting.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq).trim();
            String address = pair.substring(eq + 1).trim();
            if (name.equalsIgnoreCase(host)) {
                return address;
            }
            if (name.equals("*")) {
                any = address;
            }
        }
        return any;
    }
}
