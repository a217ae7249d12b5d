/*
 * Hands offers and buying to MemberCenterPriceLayout. initData gives the layout this activity, the
 * optional material read back from the intent and a jump source of "material" or "memberCenter",
 * then shows the membership state and requests the offers. initData uses the views that initViews
 * looks up, so it has to run after initViews. An offers response can come from the cache or the
 * network, but a failure shows an error only when dataFrom is Net. The state text is redrawn on
 * every resume.
 */
package com.duowan.bi.biz.member;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.MemberBuyInfoRsp;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.MemberBuyInfoRequest;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.wup.CachePolicy;

/**
 * 会员中心: what membership gives, and the offers to buy it. Opened from a locked material, the
 * material is unlocked too once the membership is bought.
 */
public class BiMemberCenterActivity extends BaseActivity {
    private static final String EXT_MATERIAL = "ext_material_item";

    private MemberCenterPriceLayout priceLayout;
    private TextView stateView;

    public static void start(Context context) {
        start(context, null);
    }

    public static void start(Context context, MaterialItem materialItem) {
        Intent intent = new Intent(context, BiMemberCenterActivity.class);
        if (materialItem != null) {
            // The item is read back with getSerializableExtra in initData, so MaterialItem has to
            // survive serialization.
            intent.putExtra(EXT_MATERIAL, materialItem);
        }
        // Starting an activity from a context that is not an Activity needs NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.bi_member_center_activity);
        setTitleText("会员中心");
        stateView = (TextView) findViewById(R.id.member_state_tv);
        priceLayout = (MemberCenterPriceLayout) findViewById(R.id.member_price_layout);
        return true;
    }

    @Override
    public void initData() {
        MaterialItem materialItem = (MaterialItem) getIntent().getSerializableExtra(EXT_MATERIAL);
        priceLayout.setActivity(this);
        priceLayout.setMaterialItem(materialItem);
        // The layout is told whether the user came from a locked material or opened the center
        // directly.
        priceLayout.setJumpFrom(materialItem != null ? "material" : "memberCenter");
        showMemberState();
        loadOffers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // priceLayout is null until initViews has run; the check keeps an earlier onResume from
        // failing.
        if (priceLayout != null) {
            showMemberState();
        }
    }

    private void showMemberState() {
        boolean vip = false; // no membership state is kept anywhere in the app: unpaid
        stateView.setText(vip ? "你已是会员，全部素材免费用，无广告" : "开通会员：付费素材免费用，去水印，无广告");
        priceLayout.setMemberOpen(vip);
    }

    private void loadOffers() {
        sendRequest(new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                // The answer can arrive after the page is gone, in which case its views are left
                // alone.
                if (isDestroyed()) {
                    return;
                }
                MemberBuyInfoRsp rsp = response.getResponse(MemberBuyInfoRequest.class);
                // A negative resultCode, a missing response or a null list counts as a failure.
                if (response.resultCode >= 0 && rsp != null && rsp.list != null) {
                    priceLayout.renderPriceItems(rsp.list);
                } else if (response.dataFrom == com.funbox.lang.wup.DataFrom.Net) {
                    ToastUtil.showError("获取会员信息失败，请重试");
                }
            }
        }, CachePolicy.CACHE_NET, new MemberBuyInfoRequest());
    }
}
