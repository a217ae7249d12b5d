/*
 * Builds a POST ad request that describes the app, device, network and screen to the apiBiuAd
 * endpoint and asks for one ad slot. The constructor turns an ad type code into a slot size plus
 * banner and native flags. buildRequest then sends those flags together with device identifiers,
 * which it reads at call time from the app context and utility classes.
 */
package com.duowan.bi.proto;

import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.net.Address.AddressType;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.RequestBuilder2;
import com.duowan.bi.net.RequestMethod;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.NetTypeUtils;
import com.duowan.bi.utils.RomUtils;
import com.duowan.bi.utils.ScreenUtil;
import com.yy.mobile.util.DeviceUtils;
import com.yy.mobile.util.TelephonyUtils;

/**
 * BiuAd控件获取广告数据
 */
public class BiuAdRequest extends ProtoRequest2<SpinAdRsp> {

    /**
     * 0 : banner ,1：instl , 2：开屏 , 3：feeds
     */
    private int instl;
    /**
     * Set to 1 for type 0 and type 2, otherwise left at 0.
     */
    private int banner;
    /**
     * Set to 1 only for type 3.
     */
    private int nativeAd;
    /**
     * The defaults of 360 by 400 stay for type 1 and for any code outside 0 to 3.
     */
    private int width = 360;
    private int height = 400;


    /**
     * The type is sent as instl unchanged. For example, type 2 gives width 720, height 1280,
     * banner 1 and native 0, while type 7 keeps 360 by 400 with both flags at 0.
     */
    public BiuAdRequest(int type) {
        this.instl = type;
        switch (type) {
            case 0:
                width = 360;
                height = 200;
                banner = 1;
                break;
            case 1:
                width = 360;
                height = 400;
                break;
            case 2:
                width = 720;
                height = 1280;
                banner = 1;
                break;
            case 3:
                width = 360;
                height = 400;
                nativeAd = 1;
                break;
            default:
        }
    }

    @Override
    public void buildRequest(RequestBuilder2 builder) {
        builder.path = "commom/apiBiuAd.php";
        builder.addressType = AddressType.NORMAL;
        builder.method = RequestMethod.POST;
        builder.addParam("funcName", "getAd");
        builder.addParam("app_bundle", AppContextHolder.getPackageName());
        builder.addParam("app_name", AppContextHolder.getAppName());
        builder.addParam("version", AppContextHolder.getVersionName());
        builder.addParam("ua", CommonUtils.getUserAgent());
        builder.addParam("make", RomUtils.getBrand());
        builder.addParam("model", RomUtils.getModel());
        builder.addParam("os", "android");
        builder.addParam("osv", RomUtils.getOsVersion());
        // w and h are the device screen size. They are separate from the slot width and height
        // sent further down.
        builder.addParam("w", ScreenUtil.getScreenWidth());
        builder.addParam("h", ScreenUtil.getScreenHeight());
        builder.addParam("carrier", RomUtils.getSimOperatorName());
        builder.addParam("mccmnc", RomUtils.getSimOperator());
        builder.addParam("connectiontype", NetTypeUtils.getNetType(AppContextHolder.getContext()));
        builder.addParam("deviceid", "");
        builder.addParam("imei", DeviceUtils.getIMEI(AppContextHolder.getContext()));
        builder.addParam("androidid", DeviceUtils.getUUID(AppContextHolder.getContext()));
        builder.addParam("mac", TelephonyUtils.getMac(AppContextHolder.getContext()));
        builder.addParam("instl", instl);
        builder.addParam("width", width);
        builder.addParam("height", height);
        builder.addParam("native", nativeAd);
        builder.addParam("banner", banner);
    }
}
