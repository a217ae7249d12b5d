/*
 * Shows a holiday gift pack page from a bundled HTML asset and lets a logged-in user buy the
 * "MEMBER" goods through WeChat Pay. On start it asks the server whether the user has bought it
 * and stores the answer in PayCountCache, where 1 means bought and 2 means not bought.
 * updatePayStateText reads that cache to switch between the paid and unpaid labels. Tapping the
 * pay area does one of three things: it creates a server order and hands it to WeChatPayApi, opens
 * BiMainActivity if the goods are already bought, or sends the user to login. The pay outcome
 * arrives at payListener, which is registered in initViews and removed in onDestroy; on success it
 * marks the cache, posts MaterialChangeEvent and refreshes the labels.
 */
package com.duowan.bi.tool;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.BiMainActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.pay.bean.PayResult;
import com.duowan.bi.biz.pay.bean.WeChatPayOrder;
import com.duowan.bi.biz.pay.listener.OnWeChatPayListener;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.entity.GetPayOrderRsp;
import com.duowan.bi.entity.GetPayResult;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.manager.PayCountCache;
import com.duowan.bi.manager.WeChatPayApi;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.OrderResultForAppRequest;
import com.duowan.bi.proto.WechatPayOrderRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class FestivalSimpleActivity extends BaseActivity {
    /**
     * Tapping this area either starts a purchase or, once bought, leaves for the main screen.
     */
    private FrameLayout payLayout;
    /**
     * Exactly one of these two labels is visible at a time; updatePayStateText picks which from
     * the cached purchase state.
     */
    private TextView needPayText;
    private TextView hasPayText;
    private WebView webView;

    /**
     * No extras are needed, because the page takes all its state from the login and the pay cache.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FestivalSimpleActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.festival_simple_activity);
        payLayout = findViewById(R.id.pay_layout);
        needPayText = findViewById(R.id.txt_need_pay);
        hasPayText = findViewById(R.id.txt_has_pay);
        webView = findViewById(R.id.webview);
        setTitleText("假期限时大礼包");
        // Lays the asset page out in one column and turns off both the zoom controls and pinch
        // zoom.
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        webView.loadUrl("file:///android_asset/假期限时大礼包.html");
        // Labels are set from the cache first, so a returning buyer sees the paid label before the
        // server query answers.
        updatePayStateText();
        payLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (UserModel.isLogined()) {
                    // Any cached value other than 1 (not bought, or never fetched) starts a new
                    // order; 1 means bought, so the tap opens the main screen and closes this page
                    // instead.
                    if (PayCountCache.getInstance().get("MEMBER", UserModel.getUid()) != 1) {
                        createOrder("MEMBER");
                        StatisticsUtil2.onEventValue( "FestivalPagePayFrom", "banner");
                    } else {
                        startActivity(new Intent(FestivalSimpleActivity.this, BiMainActivity.class));
                        finish();
                    }

                } else {
                    ImageViewerLauncher.toLogin(FestivalSimpleActivity.this);
                }
                // The buy-button event is logged on every tap, whether the tap orders, navigates
                // or asks for login.
                StatisticsUtil2.onPageEvent(FestivalSimpleActivity.this, "FestivalPageBuyBtnClick");
            }
        });
        // Pairs with removeListener in onDestroy, so the shared WeChatPayApi instance stops
        // calling back into this page after it is gone.
        WeChatPayApi.getInstance().addListener(payListener);
        // The server check runs only for a logged-in user, because the query is keyed by uid.
        if (UserModel.isLogined()) {
            queryPayState("MEMBER", UserModel.getUid());
        }
        StatisticsUtil2.onPageEvent(this, "FestivalPageShow");
        return true;
    }

    /**
     * Logged-out users, and any cached value other than 1, get the unpaid label.
     */
    private void updatePayStateText() {
        if (UserModel.isLogined()) {
            if (PayCountCache.getInstance().get("MEMBER", UserModel.getUid()) == 1) {
                hasPayText.setVisibility(View.VISIBLE);
                needPayText.setVisibility(View.GONE);
            } else {
                needPayText.setVisibility(View.VISIBLE);
                hasPayText.setVisibility(View.GONE);
            }
        } else {
            needPayText.setVisibility(View.VISIBLE);
            hasPayText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WeChatPayApi.getInstance().removeListener(payListener);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    /**
     * Asks the server whether uid has bought goodsKey and caches the answer. It returns before
     * showing the loading indicator when uid is not positive or goodsKey is empty.
     */
    private void queryPayState(final String goodsKey, final long uid) {
        if (uid <= 0 || TextUtils.isEmpty(goodsKey)) {
            return;
        }
        showLoading();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // Once the page is destroyed, all UI work is skipped, including dismissLoading.
                if (isDestroyed()) {
                    return;
                }
                dismissLoading();
                if (response == null) {
                    ToastUtil.showError("获取支付状态失败，请重试");
                    return;
                }
                GetPayResult payResult = response.getResponse(OrderResultForAppRequest.class);
                // Success needs a result code at or above ResponseCode2.SUCCESS plus a parsed
                // body; anything else shows the retry toast.
                if (response.resultCode >= ResponseCode2.SUCCESS
                        && payResult != null) {
                    // buy_state 0 caches 2 (not bought). buy_state 1 caches 1 (bought) and
                    // broadcasts MaterialChangeEvent so other screens can unlock the item. Any
                    // other value changes nothing.
                    if (payResult.buy_state == 0) {
                        PayCountCache.getInstance().put(goodsKey, uid, 2);
                        updatePayStateText();
                        StatisticsUtil2.onEvent("NeedPayMaterialShow");
                    } else if (payResult.buy_state == 1) {
                        PayCountCache.getInstance().put(goodsKey, uid, 1);
                        EventBus.getDefault().post(new MaterialChangeEvent(goodsKey, uid));
                        updatePayStateText();
                    }
                } else {
                    ToastUtil.showError("获取支付状态失败，请重试~");
                }
            }
        }, new OrderResultForAppRequest(goodsKey, uid));
    }

    /**
     * Requests a WeChat Pay order for goodsKey, tied to the device id and the current uid. On
     * success the signed order fields are copied into a WeChatPayOrder and passed to
     * WeChatPayApi.pay; the outcome comes back through payListener.
     */
    private void createOrder(final String goodsKey) {
        showLoading();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                if (isDestroyed() || response == null) {
                    return;
                }
                dismissLoading();
                GetPayOrderRsp payOrderRsp = response.getResponse(WechatPayOrderRequest.class);
                if (response.resultCode >= ResponseCode2.SUCCESS
                        && payOrderRsp != null) {
                    // productId is set to goodsKey; payListener reads the goods key back from
                    // payResult.productId.
                    WeChatPayOrder payOrder = new WeChatPayOrder.Builder()
                            .appId(payOrderRsp.appId)
                            .nonceStr(payOrderRsp.nonceStr)
                            .packageValue(payOrderRsp.packageValue)
                            .prepayId(payOrderRsp.prepayId)
                            .partnerId(payOrderRsp.partnerId)
                            .timeStamp(payOrderRsp.timeStamp)
                            .signType(payOrderRsp.signType)
                            .paySign(payOrderRsp.paySign)
                            .productId(goodsKey)
                            .build();
                    WeChatPayApi.getInstance().pay(payOrder);
                    ReportEventCall.reportLog(new LogInfo("购买素材请求",
                            goodsKey,
                            UserModel.getUid(), payOrder.toString()));
                } else if (response.resultCode == -5) {
                    ToastUtil.showError("请求过于频繁\n请重试~(" + response.resultCode + ")");
                    ReportEventCall.reportLog(new LogInfo("购买素材请求",
                            goodsKey,
                            "请求过于频繁," + response.message + "," + response.resultCode));
                } else {
                    ToastUtil.showError("获取支付订单失败\n请重试~(" + response.resultCode + ")");
                    ReportEventCall.reportLog(new LogInfo("购买素材请求",
                            goodsKey,
                            "获取支付订单失败," + response.message + "," + response.resultCode));
                }
            }
        }, new WechatPayOrderRequest(goodsKey, CommonUtils.getDeviceId(), UserModel.getUid()));
    }


    /**
     * Handles the WeChat Pay outcome by errCode: 0 is success, -1 failure, -2 cancel, and any
     * other code shows the result message with that code.
     */
    private OnWeChatPayListener payListener = new OnWeChatPayListener() {
        @Override
        public void onResult(PayResult payResult, @NonNull Object extra) {
            String goodsKey = payResult.productId;
            // uid is read when the callback arrives, not when the order was made.
            long uid = UserModel.getUid();
            switch (payResult.errCode) {
                case 0: //ok
                    ToastUtil.showSuccess("支付成功，素材已解锁");
                    // Both branches cache 1 (bought); MEMBER also warns that ads only disappear
                    // after a restart.
                    if ("MEMBER".equals(goodsKey)) {
                        PayCountCache.getInstance().put(goodsKey, uid, 1);
                        ToastUtil.showWarning("重启APP后广告才能消失哦");
                    } else {
                        PayCountCache.getInstance().put(goodsKey, uid, 1);
                    }
                    ReportEventCall.reportLog(new LogInfo("购买素材结果",
                            goodsKey,
                            "支付成功"));
                    EventBus.getDefault().post(new MaterialChangeEvent(goodsKey, uid));
                    updatePayStateText();
                    StatisticsUtil2.onEvent("WeChatPaySuccess");
                    StatisticsUtil2.onPageEvent(FestivalSimpleActivity.this, "FestivalPagePaySuccess");
                    break;
                case -1://error
                    ToastUtil.showWarning("支付失败，请重试");
                    ReportEventCall.reportLog(new LogInfo("购买素材结果",
                            goodsKey,
                            uid,
                            "支付失败(" + payResult.errCode + ")," + payResult.toString() + "," + extra));
                    StatisticsUtil2.onEvent("WeChatPayFailed");
                    break;
                case -2://cancel
                    ToastUtil.showWarning("支付已取消");
                    ReportEventCall.reportLog(new LogInfo("购买素材结果",
                            goodsKey,
                            "支付已取消"));
                    StatisticsUtil2.onEvent("WeChatPayCanceled");
                    StatisticsUtil2.onPageEvent(FestivalSimpleActivity.this, "FestivalPagePayCancel");
                    break;
                default:
                    // For example, message "x" with errCode 3 formats as "x(3)".
                    String format = String.format(Locale.getDefault(), "%s(%d)", payResult.message, payResult.errCode);
                    ToastUtil.showWarning(format);
                    ReportEventCall.reportLog(new LogInfo("购买素材结果",
                            goodsKey,
                            format));
                    break;
            }
        }
    };
}
