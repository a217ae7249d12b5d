/*
 * Dialog that offers two ways to unlock a material: watching a rewarded ad or paying. initView
 * reads the material from the arguments, wires clicks on the ad view and the pay layout, fills the
 * price text and logs a show event. Each click forwards the material's bi_id to the matching
 * method of the listener set by setClickListener and logs a click event.
 */
package com.duowan.bi.tool;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.R;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.BaseFullScreenTranslucentDialog;

import java.util.Locale;

public class PayWithRewardADDialogFragment extends BaseFullScreenTranslucentDialog implements View.OnClickListener {
    private PayWithRewardADClickListener clickListener;
    /**
     * Read from the arguments in initView; when it is null the default texts stay and every click
     * is ignored.
     */
    private MaterialItem materialItem;
    private TextView watchAdView;
    private TextView buySingleView;
    private TextView delPriceView;
    private View payLayout;

    @Override
    protected View initView(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            materialItem = (MaterialItem) bundle.getSerializable("arg_material_item");
        }
        watchAdView = (TextView) rootView.findViewById(R.id.watch_ad);
        buySingleView = (TextView) rootView.findViewById(R.id.tv_buy_single);
        delPriceView = (TextView) rootView.findViewById(R.id.del_price);
        payLayout = rootView.findViewById(R.id.pay_layout);

        watchAdView.setOnClickListener(this);
        // Clicks are taken on the whole pay layout, not on the price text inside it.
        payLayout.setOnClickListener(this);

        if (materialItem != null) {
            bindPriceText(materialItem.bi_submit_name, materialItem.price, materialItem.display_price);
            StatisticsUtil2.onEvent("PayWithADLockToastShow", materialItem.bi_name);
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Both a listener and a material are needed; otherwise clicks are ignored.
        if (clickListener == null || materialItem == null) {
            return;
        }
        if (watchAdView == v) {
            clickListener.onRewardADClick(materialItem.bi_id);
            StatisticsUtil2.onEvent("PayWithADLockItemADClick", materialItem.bi_name);
        } else if (payLayout == v) {
            clickListener.onPayClick(materialItem.bi_id);
            StatisticsUtil2.onEvent("PayWithADLockItemPayClick", materialItem.bi_name);
        }
    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_with_reward_ad_dialog_fragment;
    }

    public void setClickListener(PayWithRewardADClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface PayWithRewardADClickListener {
        void onPayClick(String productId);

        void onRewardADClick(String productId);
    }

    private void bindPriceText(String submitName, String price, String delPrice) {
        // With both a price and a display price, the submit name is followed by the red price with
        // a ￥ sign, and the display price goes in delPriceView. For example, name 解锁, price 6 and
        // display 12 give "解锁 ￥6" and "￥12".
        if(!TextUtils.isEmpty(price) && !TextUtils.isEmpty(delPrice)){
            buySingleView.setText(Html.fromHtml(String.format(Locale.getDefault(), "%s <font color='#ff0000'>￥%s</font><small>",submitName, price)));
            delPriceView.setText(String.format("￥%s",delPrice));
            delPriceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);        //下划线
            delPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);        //中划线
            delPriceView.getPaint().setAntiAlias(true);                    //抗锯齿
        }else if(!TextUtils.isEmpty(price)) {
            buySingleView.setText(Html.fromHtml(String.format(Locale.getDefault(), "%s <font color='#ff0000'>%s</font>",submitName, price)));
        }else {
            buySingleView.setText(submitName);
        }
    }
}
