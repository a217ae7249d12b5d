package com.duowan.bi.entity;

import java.io.Serializable;

/**
 * The newest version on the server: newVersion is its version code.
 */
public class ServerVersionInfo implements Serializable {
    public String newVersion;
    public String versionName;
    public String info;
    public String downLoadUrl;
    public int forceUpgrade;
}
