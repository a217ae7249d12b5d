package com.duowan.bi.ad;

/**
 * Holds one ad's content together with whether it is ready.
 */
public class AdHolder {

    public Object content;

    /**
     * Indicates current ad data is ready or not.
     */
    public boolean ready;

}
