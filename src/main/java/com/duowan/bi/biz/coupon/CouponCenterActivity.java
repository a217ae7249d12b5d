/*
 * Shows the user's coupons and sells a coupon pack through WeChat Pay, optionally for one material
 * the caller wants unlocked. initData reads the optional material id from the launch intent and
 * calls loadCouponList, which fills the list and the price label. A click on the price label runs
 * buyCoupon, which requests a payment order, builds a WeChatPayOrder from it and hands it to
 * WeChatPayApi. The outcome reaches wechatPayListener, which is added in bindListeners and removed
 * in onDestroy. On success it waits 500 ms, then either unlocks the material through useCoupon and
 * closes, or reloads the list when no material id was given.
 */
package com.duowan.bi.biz.coupon;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.coupon.view.CouponListLayout;
import com.duowan.bi.biz.pay.bean.WeChatPayOrder;
import com.duowan.bi.biz.pay.bean.PayResult;
import com.duowan.bi.biz.pay.listener.OnWeChatPayListener;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.entity.GetCouponListRsp;
import com.duowan.bi.entity.GetPayOrderRsp;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.manager.PayCountCache;
import com.duowan.bi.manager.WeChatPayApi;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.CouponListRequest;
import com.duowan.bi.proto.UnlockMaterialRequest;
import com.duowan.bi.proto.WechatPayOrderRequest;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.SpanUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CouponCenterActivity extends BaseActivity implements View.OnClickListener {
    private CouponListLayout couponListLayout;
    private TextView payCouponView;
    /**
     * Material id from the "ext_material_bi_id" extra, or null when opened without one. It decides
     * whether a successful payment unlocks a material or only refreshes the list.
     */
    private String materialBiId;

    /**
     * Handles a payment outcome by errCode: 0 is success, -2 is cancelled, -1 is failure, and any
     * other code shows the result's message with the code. whatPay takes result.productId and is
     * used only in the reported logs.
     */
    private OnWeChatPayListener wechatPayListener = new OnWeChatPayListener() {
        @Override
        public void onResult(PayResult result, @NonNull Object extra) {
            String whatPay = result.productId;
            long uid = UserModel.getUid();

            String str;
            switch (result.errCode) {
                case 0:
                    ToastUtil.showSuccess("支付成功");
                    // Records one purchase of the coupon product for the current uid. This happens
                    // at once, before the delayed step below.
                    PayCountCache.getInstance().put("MATERIAL_COUPON_FIVE", uid, 1);
                    // The follow-up runs on the main handler 500 ms later. It reads materialBiId
                    // at that moment, not when the result arrived.
                    TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (materialBiId != null) {
                                useCoupon(materialBiId);
                                StatisticsUtil2.onEventWithParam("BuyCouponSuccess", materialBiId);
                            } else {
                                loadCouponList();
                                StatisticsUtil2.onEventWithParam("BuyCouponSuccess", "couponCenter");
                            }
                        }
                    }, 500);
                    break;
                case -2:
                    ToastUtil.showError("支付已取消");
                    ReportEventCall.reportLog(new LogInfo("购买素材结果", whatPay, "支付已取消"));
                    StatisticsUtil2.onEvent("WeChatPayCanceled");
                    break;
                case -1:
                    ToastUtil.showError("支付失败，请重试");
                    ReportEventCall.reportLog(new LogInfo("购买素材结果", whatPay, uid,"支付失败(-1)," + result.toString() + "," + extra));
                    break;
                default:
                    // Builds the toast for unlisted codes, e.g. message "err" with errCode 3 gives
                    // "err(3)".
                    str = String.format(Locale.getDefault(), "%s(%d)", result.message, result.errCode);
                    ToastUtil.showError(str);
                    ReportEventCall.reportLog(new LogInfo("购买素材结果", whatPay, str));
                    break;
            }
        }
    };

    /**
     * Asks the server to unlock material biId with a coupon for the current user. A null id
     * returns before the loading text is shown or any request is sent.
     */
    private void useCoupon(final String biId) {
        if (biId == null) return;
        showLoadingText("优惠券使用中...");
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                dismissLoading();
                // Any resultCode of 1 or more counts as success. Then the material and coupon
                // entries are recorded for the uid, and a MaterialChangeEvent is posted so
                // EventBus subscribers see the unlock before this screen finishes. Otherwise only
                // a failure toast appears and the screen stays open.
                if (response.resultCode >= 1) {
                    PayCountCache.getInstance().put(biId, UserModel.getUid(), 1);
                    PayCountCache.getInstance().put("MATERIAL_COUPON_FIVE", UserModel.getUid(), 1);
                    EventBus.getDefault().post(new MaterialChangeEvent(biId, UserModel.getUid()));
                    StatisticsUtil2.onEventWithParam("UseCouponSuccess", biId);
                    finish();
                } else {
                    ToastUtil.show(R.string.use_coupon_fail);
                }
            }
        }, new UnlockMaterialRequest(UserModel.getUid(), biId));
    }

    @Override
    public void bindListeners() {
        // WeChatPayApi is a shared instance. Without the matching removeListener in onDestroy, it
        // would keep calling into this activity after it is gone.
        WeChatPayApi.getInstance().addListener(wechatPayListener);
        payCouponView.setOnClickListener(this);
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.coupon_center_activity);
        payCouponView = findViewById(R.id.pay_coupon_tv);
        couponListLayout = findViewById(R.id.coupon_list_layout);
        return true;
    }

    @Override
    public void initData() {
        setTitle(R.string.biu_coupon_center);
        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves materialBiId null, which puts the screen in plain
            // coupon-center mode.
            materialBiId = intent.getStringExtra("ext_material_bi_id");
        }
        loadCouponList();
    }

    /**
     * Fetches the coupon list with a loading indicator. Failure or an unparsed body clears the
     * list and restores the default buy label.
     */
    private void loadCouponList() {
        showLoading();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                dismissLoading();
                final GetCouponListRsp rsp = response.getResponse(CouponListRequest.class);
                // Both a resultCode of at least 1 and a parsed body are needed; a success code
                // with no body takes the failure branch.
                if (response.resultCode >= 1 && rsp != null) {
                    couponListLayout.setCoupons(rsp.coupon_list);
                    // With goods info, the label joins the product name in dark grey and the price
                    // in red. Without it, the plain "buy now" string is shown.
                    if (rsp.goods_info != null) {
                        payCouponView.setText(SpanUtils.join(
                                new SpanUtils.ColorText(rsp.goods_info.bi_submit_name, 0xFF262626),
                                new SpanUtils.ColorText(rsp.goods_info.price, 0xFFFF3333)
                        ));
                    } else {
                        payCouponView.setText(R.string.str_buy_immediately);
                    }

                } else {
                    payCouponView.setText(R.string.str_buy_immediately);
                    couponListLayout.setCoupons(null);
                }
            }
        }, new CouponListRequest());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_coupon_tv:
                // The only product bought here is the fixed coupon key, the same key recorded on
                // payment success.
                buyCoupon("MATERIAL_COUPON_FIVE");
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // The pay listener is removed before the base class tears down, so no result arrives
        // during destruction.
        WeChatPayApi.getInstance().removeListener(wechatPayListener);
        super.onDestroy();
    }

    /**
     * Requests a WeChat payment order for product biId, sending the client IP and uid.
     */
    private void buyCoupon(final String biId) {
        showLoading();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                // Returns without touching views if the activity is already destroyed or there is
                // no response.
                if (isDestroyed() || protoResponse == null) {
                    return;
                }

                dismissLoading();
                GetPayOrderRsp orderRsp = protoResponse.getResponse(WechatPayOrderRequest.class);
                // Success requires at least ResponseCode2.SUCCESS and a parsed order. All signing
                // fields are copied as received, and productId is set to biId.
                if (protoResponse.resultCode >= ResponseCode2.SUCCESS && orderRsp != null) {
                    WeChatPayOrder payOrder = new WeChatPayOrder.Builder()
                            .appId(orderRsp.appId)
                            .nonceStr(orderRsp.nonceStr)
                            .packageValue(orderRsp.packageValue)
                            .prepayId(orderRsp.prepayId)
                            .partnerId(orderRsp.partnerId)
                            .timeStamp(orderRsp.timeStamp)
                            .signType(orderRsp.signType)
                            .paySign(orderRsp.paySign)
                            .productId(biId)
                            .build();
                    WeChatPayApi.getInstance().pay(payOrder);
                    ReportEventCall.reportLog(new LogInfo("购买素材请求", biId,payOrder.toString()));
                } else if (protoResponse.resultCode == -5) {
                    String errStr = "请求过于频繁\n请重试~(" + protoResponse.resultCode + ")";
                    ToastUtil.show(errStr);
                    ReportEventCall.reportLog(new LogInfo("购买素材请求", biId,"请求过于频繁," + protoResponse.message+"," + protoResponse.resultCode));
                } else {
                    String errStr = "获取支付订单失败\n请重试~(" + protoResponse.resultCode + ")";
                    ToastUtil.show(errStr);
                    ReportEventCall.reportLog(new LogInfo("购买素材请求", biId,"获取支付订单失败,"  + protoResponse.message+ "," +protoResponse.resultCode));
                }
            }
        }, new WechatPayOrderRequest(biId, CommonUtils.getClientIp(), UserModel.getUid()));
    }

    @Override
    public int getPageId() {
        // The page id is 0 for this screen.
        return 0;
    }

    /**
     * Opens the coupon center for material biId; passing null opens it in plain coupon-center
     * mode.
     */
    public static void start(Context context, String biId) {
        Intent intent = new Intent(context, CouponCenterActivity.class);
        intent.putExtra("ext_material_bi_id", biId);
        context.startActivity(intent);
    }


    @Override
    protected void sendRequest(ProtoCallback2 callback2, ProtoRequest2 protoRequest2) {
        // Every request is network-only, so coupon lists and pay orders never come from cache.
        // Each request is created with this activity's hashCode.
        ProtoRequest.create(hashCode(), protoRequest2).execute(CachePolicy.ONLY_NET, callback2);
    }
}
