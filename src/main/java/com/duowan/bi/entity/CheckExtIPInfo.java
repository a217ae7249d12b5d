/*
 * Serializable holders for an IP lookup answer and a city lookup answer. ExtIPInfo wraps a result
 * code and an ExtIPData; its toString calls ExtIPData.getDataBrief to add the location. ExtIPData
 * joins its location fields into one short line, and ExtCityBean prints its ip and city name. None
 * of them hold shared state or need calls in any order.
 */
package com.duowan.bi.entity;

import java.io.Serializable;

public class CheckExtIPInfo implements Serializable {
    /** Answer of the IP lookup: code 0 and the details in data. */
    public static class ExtIPInfo implements Serializable {
        /**
         * Starts at -1 so an answer that never set code cannot be read as success (0).
         */
        public int code = -1;
        public ExtIPData data;

        @Override
        public String toString() {
            // Adds the brief only when data is present: code 0 with data gives "code:0, " plus the
            // brief, and without data just "code:0".
            return "code:" + code + (data != null ? ", " + data.getDataBrief() : "");
        }
    }

    public static class ExtIPData implements Serializable {
        public String ip;
        public String country;
        public String region;
        public String city;
        public String isp;

        /** For example "1.2.3.4 中国 广东 广州 电信". */
        public String getDataBrief() {
            StringBuilder sb = new StringBuilder();
            // Fixed order: ip, country, region, city, isp.
            for (String part : new String[]{ip, country, region, city, isp}) {
                if (part != null && !part.isEmpty()) {
                    // A space goes only between two kept parts, never first.
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(part);
                }
            }
            // If every part is null or empty the result is "".
            return sb.toString();
        }
    }

    public static class ExtCityBean implements Serializable {
        public String cip;
        public String cid;
        public String cname;

        @Override
        public String toString() {
            // A null part becomes empty but the space stays, so with both null the result is " ".
            return (cip != null ? cip : "") + " " + (cname != null ? cname : "");
        }
    }
}
