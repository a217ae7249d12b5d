/*
 * Shows the membership price options as a single-choice list and buys the selected one through
 * WeChat Pay when the pay button is tapped. A tap checks login and membership, asks the server for
 * a pay order for the selected item's bi_id, and passes the built order to WeChatPayApi. The
 * outcome comes back through wechatPayListener, which is registered only while the view is
 * attached to a window. On success the purchase is recorded in PayCountCache, and after two
 * seconds VIP info is fetched again, the local user type is upgraded and a MaterialChangeEvent is
 * posted. setActivity must be called before paying, because both network paths return early
 * without an activity and rely on it for loading indicators and dialogs.
 */
package com.duowan.bi.biz.member;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.biz.pay.bean.WeChatPayOrder;
import com.duowan.bi.biz.pay.bean.PayResult;
import com.duowan.bi.biz.pay.listener.OnWeChatPayListener;
import com.duowan.bi.ebevent.MaterialChangeEvent;
import com.duowan.bi.entity.GetPayOrderRsp;
import com.duowan.bi.entity.MemberBuyInfoItem;
import com.duowan.bi.log.LogInfo;
import com.duowan.bi.manager.PayCountCache;
import com.duowan.bi.manager.WeChatPayApi;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ProtoRequest2;
import com.duowan.bi.proto.WechatPayOrderRequest;
import com.duowan.bi.proto.request.VipInfoReq;
import com.duowan.bi.proto.request.ReportEventCall;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.tool.UserServiceDialog;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.view.ToastUtil;
import com.duowan.bi.wup.ZB.VipInfoRsp;
import com.funbox.lang.utils.TaskExecutor;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.ProtoCallback;
import com.funbox.lang.wup.WupMaster;
import com.funbox.lang.wup.WupRequest;
import com.funbox.lang.wup.WupResponse;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MemberCenterPriceLayout extends LinearLayout implements MemberCenterPriceItem.MemberCenterPriceItemClickCallback, View.OnClickListener {
    private LinearLayout priceLayout;
    private TextView payButton;

    private BaseActivity activity;

    /**
     * bi_id of the option whose pay order was last requested; it is read again after the VIP
     * refresh to build the MaterialChangeEvent.
     */
    private String selectedPriceTag;
    private String jumpFrom;
    /**
     * Optional material that led to this screen; when set, a successful payment also marks its
     * bi_id as paid and its name labels the success statistic.
     */
    private MaterialItem materialItem;

    public MemberCenterPriceLayout(Context context) {
        this(context, null);
    }

    public MemberCenterPriceLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberCenterPriceLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout to it, so the child lookups
        // below search this view's own tree.
        View layoutView = LayoutInflater.from(context).inflate(R.layout.member_center_price_layout, this);
        priceLayout = layoutView.findViewById(R.id.price_layout);
        payButton = layoutView.findViewById(R.id.pay_btn);
        payButton.setOnClickListener(this);
        // Sets the button text from the membership state at construction; onClick still checks
        // UserModel.isAuthUser itself and does not rely on this text.
        setMemberOpen(UserModel.isAuthUser());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for WeChat pay results while the view is attached to a window.
        WeChatPayApi.getInstance().addListener(wechatPayListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        WeChatPayApi.getInstance().removeListener(wechatPayListener);
        super.onDetachedFromWindow();
    }

    public void setJumpFrom(String jumpFrom) {
        this.jumpFrom = jumpFrom;
    }

    public void setMaterialItem(MaterialItem materialItem) {
        this.materialItem = materialItem;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * A null or empty list leaves any existing price items in place; any other list replaces them
     * all.
     */
    public void renderPriceItems(List<MemberBuyInfoItem> memberBuyInfoItemList) {
        if(memberBuyInfoItemList == null || memberBuyInfoItemList.size() <= 0) {
            return;
        }
        priceLayout.removeAllViews();
        for(int i = 0; i < memberBuyInfoItemList.size(); i++) {
            MemberBuyInfoItem memberBuyInfoItem = memberBuyInfoItemList.get(i);
            // Null entries are skipped, so the child count can be smaller than the list size.
            if(memberBuyInfoItem == null) {
                continue;
            }
            MemberCenterPriceItem memberCenterPriceItem = new MemberCenterPriceItem(getContext());
            // The bi_id tag is the key that onClick and onPriceItemClickCallback use to find an
            // item, so every child must carry it.
            memberCenterPriceItem.setTag(memberBuyInfoItem.bi_id);
            memberCenterPriceItem.setPriceItemClickCallback(this);
            memberCenterPriceItem.bindData(memberBuyInfoItem);
            priceLayout.addView(memberCenterPriceItem);
        }
    }

    public void setMemberOpen(boolean memberOpen) {
        if(payButton == null) {
            return;
        }
        if(memberOpen) {
            payButton.setText("会员已开通");
        } else {
            payButton.setText("立即开通");
        }
    }

    @Override
    public void onClick(View v) {
        // A tap while logged out opens login, and a tap by an existing member does nothing; only a
        // logged-in non-member reaches the order request.
        if(v == payButton) {
            // 是否未登录
            if(!UserModel.isLogined()) {
                ImageViewerLauncher.toLogin(getContext());
                return;
            }

            // 是否已开通会员
            if(UserModel.isAuthUser()) {
                return;
            }

            if(priceLayout == null) {
                return;
            }

            // 获取当前选中item
            for (int i = 0; i < priceLayout.getChildCount(); i++) {
                // The cast assumes priceLayout holds only MemberCenterPriceItem children, which
                // renderPriceItems provides.
                MemberCenterPriceItem memberCenterPriceItem = (MemberCenterPriceItem) priceLayout.getChildAt(i);
                // The first checked item wins; if none is checked the tap does nothing, and a
                // checked item with a non-String tag ends the loop without a request.
                if(memberCenterPriceItem.isPriceChecked()) {
                    Object priceTag = memberCenterPriceItem.getTag();
                    if(priceTag instanceof String) {
                        selectedPriceTag = (String) priceTag;
                        requestPayOrder((String) priceTag);
                        StatisticsUtil2.onEventValue("MemberCenterPayClick", (String) priceTag);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onPriceItemClickCallback(String priceItemTag) {
        if(priceLayout == null) {
            return;
        }

        for (int i = 0; i < priceLayout.getChildCount(); i++) {
            MemberCenterPriceItem memberCenterPriceItem = (MemberCenterPriceItem) priceLayout.getChildAt(i);
            Object priceTag = memberCenterPriceItem.getTag();
            if(priceTag instanceof String) {
                // Items that share the tapped tag are left as they are, so duplicate bi_ids can
                // stay checked together.
                if(!((String)priceTag).equals(priceItemTag)) {
                    memberCenterPriceItem.setPriceChecked(false);
                }
            }
        }
    }

    private OnWeChatPayListener wechatPayListener = new OnWeChatPayListener() {
        @Override
        public void onResult(PayResult payResult, @NonNull Object o) {
            // productId is the biId that requestPayOrder put into the order, so the cache key and
            // the log entries refer to the purchased price option.
            String logId = payResult.productId;
            final long uid = UserModel.getUid();
            // Branches on the codes this listener handles: 0 is success, -1 shows a failure toast
            // and opens the user-service dialog, -2 is a cancel, and any other code is shown with
            // its message.
            switch (payResult.errCode) {
                case 0:
                    ToastUtil.showSuccess("支付成功");
                    PayCountCache.getInstance().put(logId, uid, 1);
                    if(materialItem != null) {
                        PayCountCache.getInstance().put(materialItem.bi_id, uid, 1);
                    }
                    // Waits 2000 ms on the main thread before the VIP refresh; the loading text
                    // shown here is dismissed in requestVipInfo's callback.
                    TaskExecutor.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(activity != null) {
                                activity.showLoadingText("开通会员中...");
                            }

                            // 重新获取会员信息
                            requestVipInfo();
                        }
                    }, 2000);
                    break;
                case -1:
                    ToastUtil.showWarning("支付失败，请重试");
                    new UserServiceDialog().showDialog(activity, "UserServiceDialog");
                    ReportEventCall.reportLog(new LogInfo("购买素材结果", logId, uid, "支付失败(-1)," + payResult.toString() + "," + o));
                    break;
                case -2:
                    ToastUtil.showWarning("支付已取消");
                    ReportEventCall.reportLog(new LogInfo("购买素材结果", logId, "支付已取消"));
                    StatisticsUtil2.onEvent("WeChatPayCanceled");
                    break;
                default:
                    // For example, message "busy" with errCode 3 gives "busy(3)".
                    String err = String.format(Locale.getDefault(), "%s(%d)", payResult.message, payResult.errCode);
                    ToastUtil.showWarning(err);
                    ReportEventCall.reportLog(new LogInfo("购买素材结果", logId, err));
            }
        }
    };

    // 请求支付
    private void requestPayOrder(final String biId) {
        // With no host activity there is nowhere to show loading, so no order is requested.
        if(activity == null) {
            return;
        }
        activity.showLoading();
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse protoResponse) {
                if (activity.isDestroyed() || protoResponse == null) {
                    return;
                }
                activity.dismissLoading();
                final GetPayOrderRsp rsp = protoResponse.getResponse(WechatPayOrderRequest.class);
                // A result code at or above ResponseCode2.SUCCESS together with a parsed response
                // counts as a valid order; -5 gets its own "too frequent" message, and every other
                // outcome gets a generic retry message.
                if (protoResponse.resultCode >= ResponseCode2.SUCCESS && rsp != null) {
                    WeChatPayOrder order = new WeChatPayOrder.Builder()
                            .appId(rsp.appId)
                            .nonceStr(rsp.nonceStr)
                            .packageValue(rsp.packageValue)
                            .prepayId(rsp.prepayId)
                            .partnerId(rsp.partnerId)
                            .timeStamp(rsp.timeStamp)
                            .signType(rsp.signType)
                            .paySign(rsp.paySign)
                            .productId(biId)
                            .build();
                    // Payment results do not come back here but to wechatPayListener, which must
                    // be registered, meaning this view is attached.
                    WeChatPayApi.getInstance().pay(order);
                    ReportEventCall.reportLog(new LogInfo("购买素材请求", biId, order.toString()));
                } else if (protoResponse.resultCode == -5) {
                    ToastUtil.show("请求过于频繁\n请重试~(" + protoResponse.resultCode + ")");
                    ReportEventCall.reportLog(new LogInfo("购买素材请求", biId, "请求过于频繁," + protoResponse.message + "," + protoResponse.resultCode));
                } else {
                    ToastUtil.show("获取支付订单失败\n请重试~(" + protoResponse.resultCode + ")");
                    ReportEventCall.reportLog(new LogInfo("购买素材请求", biId, "获取支付订单失败," + protoResponse.message + "," + protoResponse.resultCode));
                }
            }
        }, new WechatPayOrderRequest(biId, CommonUtils.getDeviceId(), UserModel.getUid()));
    }

    protected void sendRequest(ProtoCallback2 callBack, ProtoRequest2 request) {
        // Both senders go to the network only (CachePolicy.ONLY_NET) and pass this view's hashCode
        // to the request factory.
        ProtoRequest.create(hashCode(), request).execute(CachePolicy.ONLY_NET, callBack);
    }

    protected void sendWupRequest(ProtoCallback callBack, WupRequest... requests) {
        WupMaster.create(hashCode(), requests).execute(CachePolicy.ONLY_NET, callBack);
    }

    private void requestVipInfo() {
        if(activity == null) {
            return;
        }

        sendWupRequest(new ProtoCallback() {
            @Override
            public void onResponse(WupResponse wupResponse) {
                // If the activity is gone, everything below is skipped, including the local
                // user-type upgrade.
                if (activity.isDestroyed()) {
                    return;
                }
                activity.dismissLoading();
                int idx = wupResponse.getResultCode(VipInfoReq.class);
                VipInfoRsp vipInfoRsp = wupResponse.getResponse(VipInfoReq.class);
                // A member is confirmed only when the call succeeded and iUserType is 1; otherwise
                // the toast asks for an app restart, yet the local upgrade and the event below
                // still run.
                if (idx <= -1 || vipInfoRsp == null || vipInfoRsp.iUserType != 1) {
                    ToastUtil.showSuccess("重启神器\n会员才能生效");
                } else {
                    ToastUtil.showSuccess("会员已开通");
                }
                UserModel.upgradeUserType();
                // 通知元素素材
                EventBus.getDefault().post(new MaterialChangeEvent(selectedPriceTag, UserModel.getUid()));

                // The statistic is labelled with the material name if there is one, otherwise
                // jumpFrom, otherwise "memberCenter".
                StatisticsUtil.onEvent("MemberOpenSuccess", materialItem != null ? materialItem.bi_name : (jumpFrom != null ? jumpFrom : "memberCenter"));
            }
        }, new VipInfoReq());
    }
}
