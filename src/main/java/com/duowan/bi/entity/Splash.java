package com.duowan.bi.entity;

import com.duowan.bi.wup.ZB.SplashRsp;
import java.io.Serializable;

/**
 * The splash screen to show: a picture for iShowTime seconds; a click opens sLink (iUrlOperType 1: downloads or starts the app sPkgName).
 */
public class Splash implements Serializable {
    public long lAdId;
    public String sPicUrl;
    public String sLink;
    public int iShowTime;
    public int iUrlOperType;
    public String sAppName;
    public String sPkgName;

    public static Splash newInstance(SplashRsp rsp) {
        if (rsp == null) {
            return null;
        }
        Splash splash = new Splash();
        splash.lAdId = rsp.lAdId;
        splash.sPicUrl = rsp.sPicUrl;
        splash.sLink = rsp.sLink;
        splash.iShowTime = rsp.iShowTime;
        splash.iUrlOperType = rsp.iUrlOperType;
        splash.sAppName = rsp.sAppName;
        splash.sPkgName = rsp.sPkgName;
        return splash;
    }
}
