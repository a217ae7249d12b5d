package com.duowan.bi.entity;

import java.io.Serializable;

public class CheckExtIPInfo implements Serializable {
    public static class ExtIPInfo implements Serializable {
        public String ip;
        public String country;
        public String region;
        public String city;
        public String isp;
    }

    public static class ExtCityBean implements Serializable {
        public String cip;
        public String cid;
        public String cname;
    }
}
