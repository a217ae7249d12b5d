/*
 * Holds the base URLs for each backend as UrlEnvHost objects. Each object resolves its current URL
 * at call time through EnvHostDefaults, so a changed Env setting takes effect on the next host()
 * call without rebuilding anything. defaultHost feeds DefaultEnvRepository, and configHost is
 * exposed directly.
 */
package com.bi.basesdk.http;

/**
 * 支持调试的CONFIG类
 */
public class HostConfig {
    public static boolean debugEnabled = false;
    //接口地址

    private static String productApiUrl = "http://app-api.example";
    private static String testApiUrl = "http://app-api-test.example";


    /**
     * Must stay below productApiUrl and testApiUrl. Static fields initialize in source order, so
     * moving it above them would capture nulls.
     */
    public static final EnvHost defaultHost = new UrlEnvHost(productApiUrl, testApiUrl);

    static {
        new UrlEnvHost("http://app-recommend-api.example", testApiUrl);
    }

    //素材api
    private static String materialProductUrl = "http://app-material.example";
    private static String materialTestUrl = "http://app-material-test.example";
    private static String materialPreUrl = "http://app-material-pre.example";

    static {
        new UrlEnvHost(materialProductUrl, materialTestUrl, materialPreUrl);
    }

    //配置api
    private static String configProductUrl = "http://app-config.example/";
    private static String configTestUrl = "http://app-config-test.example/";

    /**
     * The config URLs end in a slash, unlike the other hosts. They are used as given.
     */
    public static EnvHost configHost = new UrlEnvHost(configProductUrl, configTestUrl);

    //公共api
    private static String commonProductUrl = "http://app-common.example";
    private static String commonTestUrl = "http://app-common-test.example";

    static {
        new UrlEnvHost(commonProductUrl, commonTestUrl);
    }

    public static EnvHost getDefaultHost() {
        return defaultHost;
    }

    public static class UrlEnvHost implements EnvHost {
        private String productUrl;
        private String devUrl;
        private String preUrl;

        UrlEnvHost(String productUrl, String devUrl) {
            // The two-argument form reuses the product URL as the pre URL. A debug build set to
            // Product with the pre flag on therefore still gets the product URL for these hosts.
            this(productUrl, devUrl, productUrl);
        }

        UrlEnvHost(String productUrl, String devUrl, String preUrl) {
            this.productUrl = productUrl;
            this.devUrl = devUrl;
            this.preUrl = preUrl;
        }

        @Override
        public String host() {
            // Delegates so that every UrlEnvHost shares one environment-selection rule.
            return EnvHostDefaults.host(this);
        }

        @Override
        public String quicHost() {
            return EnvHostDefaults.quicHost(this);
        }

        @Override
        public String devHost() {
            return devUrl;
        }

        @Override
        public String preHost() {
            return preUrl;
        }

        @Override
        public String productHost() {
            return productUrl;
        }
    }

}
