// Stand-in for the Hiido analytics SDK (not served): the fields of a custom report, which is never sent.
package com.yy.hiidostatis.api;

public class StatisContent {
    public void put(String key, String value) {
    }

    public void put(String key, int value) {
    }

    public void put(String key, long value) {
    }

    public void put(String key, double value) {
    }

    public void putContent(StatisContent other, boolean cover) {
    }
}
