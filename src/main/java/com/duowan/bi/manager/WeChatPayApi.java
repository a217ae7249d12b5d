/*
 * Wraps the WeChat SDK to start payments and route their results to registered listeners. init
 * must run first, because ensureApi uses that context to create and register the SDK client lazily
 * on the first pay. pay checks that WeChat is installed and recent enough, copies the order into a
 * PayReqWrapper, sends it and caches it by prepay id. Failures go straight to listeners with a
 * null request. handleResp turns a PayResp into a PayResult and passes it, with the cached request
 * removed by prepay id, to each listener.
 */
package com.duowan.bi.manager;

import android.content.Context;
import android.util.Log;
import android.util.LruCache;

import com.duowan.bi.biz.pay.bean.PayResult;
import com.duowan.bi.biz.pay.bean.WeChatPayOrder;
import com.duowan.bi.biz.pay.listener.OnWeChatPayListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信支付API
 */
public class WeChatPayApi {

    private static WeChatPayApi instance;

    private Context context;

    private IWXAPI api;

    /**
     * Keeps up to 10 sent requests by prepay id, dropping the least recently used; an evicted or
     * unknown id gives listeners a null request.
     */
    private LruCache<String, PayReqWrapper> orderCache = new LruCache<>(10);

    private List<OnWeChatPayListener> listeners = new ArrayList<>();

    private WeChatPayApi() {

    }

    public static WeChatPayApi getInstance() {
        if (instance == null) {
            synchronized (WeChatPayApi.class) {
                instance = new WeChatPayApi();
            }
        }
        return instance;
    }

    /**
     * 初始化，应用启动时调用进行初始化操作，初始化后才能支付
     *
     * @param context 上下文，可为application context
     */
    public void init(Context context) {
        // Keeps the application context instead of the caller's, so an Activity passed here is not
        // held by the singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * 添加微信支付结果监听
     *
     * @param listener listener
     */
    public void addListener(OnWeChatPayListener listener) {
        // A listener already present by equals is not added again, so it is called once per
        // result.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 支付
     *
     * @param order 支付订单
     */
    public void pay(WeChatPayOrder order) {
        ensureApi();
        if (!api.isWXAppInstalled())//判断是否安装了微信客户端
        {
            PayResult result = new PayResult();
            result.errCode = -3330;
            result.message = "没有安装微信";
            notifyListeners(result, null);
            return;
        }

        // A supported API level below this threshold gets the same error code as a missing app,
        // differing only in the message.
        if (api.getWXAppSupportAPI() < 570425345) {
            PayResult result = new PayResult();
            result.errCode = -3330;
            result.message = "微信版本不支持";
            notifyListeners(result, null);
            return;
        }
        PayReqWrapper req = new PayReqWrapper();
        req.appId = order.getAppId();
        req.nonceStr = order.getNonceStr();
        req.partnerId = order.getPartnerId();
        req.packageValue = order.getPackageValue();
        req.prepayId = order.getPrepayId();
        req.timeStamp = order.getTimeStamp();
        req.sign = order.getSign();
        req.extData = order.getExtData();

        boolean ret = api.sendReq(req);
        if (!ret) {
            PayResult result = new PayResult();
            result.errCode = -3331;
            result.message = "唤起微信失败";
            notifyListeners(result, null);
        } else {
            // Only requests WeChat accepted are cached, keyed by the prepay id copied from the
            // order.
            orderCache.put(req.prepayId, req);
        }
    }

    public void removeListener(OnWeChatPayListener listener) {
        listeners.remove(listener);
    }

    /**
     * 处理微信结果
     *
     * @param resp resp
     */
    public void handleResp(BaseResp resp) {
        if (!(resp instanceof PayResp)) {
            Log.d("PayAPI", "handleWxResp: error resp type, " + resp);
            return;
        }
        // With no listeners the response is dropped and its cached request stays until evicted.
        if (listeners.size() > 0) {
            PayResp payResp = (PayResp) resp;
            PayResult result = new PayResult();
            result.errCode = ((PayResp) resp).errCode;
            result.message = ((PayResp) resp).errStr;
            result.transaction = payResp.transaction;
            result.openId = payResp.openId;
            result.prepayId = payResp.prepayId;
            result.returnKey = payResp.returnKey;
            result.productId = payResp.extData;
            notifyListeners(result, orderCache.remove(result.prepayId));
        }
    }

    private void notifyListeners(PayResult result, PayReqWrapper payReq) {
        for (OnWeChatPayListener listener : listeners) {
            listener.onResult(result, payReq);
        }
    }

    private void ensureApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");
        }
    }
}
