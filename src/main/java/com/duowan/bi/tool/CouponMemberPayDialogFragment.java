/*
 * Builds the unlock dialog's options from fragment arguments: a MaterialItem under
 * "arg_material_item" and a coupon count under "arg_coupon_num". initView fills the shared pay
 * options layout. When the count is positive it adds a coupon option before the offers, then one
 * buy option per non-null toast entry. Each option logs a statistics event and hands an id and a
 * coupon flag to the listener from setPayListener. The listener is read only at tap time, so it
 * may be set after the view is built, and a tap does not dismiss the dialog.
 */
package com.duowan.bi.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.ToastItem;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.view.BaseFullScreenTranslucentDialog;

/**
 * The pay dialog of a material that a coupon can unlock: with coupons left (arg_coupon_num), the
 * first button spends one on the material; the others buy an offer of the material's toast
 * entries.
 */
public class CouponMemberPayDialogFragment extends BaseFullScreenTranslucentDialog {

    public interface PayListener {
        /**
         * @param useCoupon true to unlock productId with a coupon, false to buy productId
         */
        void onPay(String productId, boolean useCoupon);
    }

    /**
     * Null until setPayListener is called; while it is null, taps only log their event.
     */
    private PayListener payListener;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_options_dialog_layout;
    }

    @Override
    protected View initView(View rootView) {
        Bundle bundle = getArguments();
        final MaterialItem material = bundle == null ? null : (MaterialItem) bundle.getSerializable("arg_material_item");
        Object coupons = bundle == null ? null : bundle.getSerializable("arg_coupon_num");
        // Any Number is narrowed to int; a missing bundle, missing value or non-number counts as
        // 0, so a Long 3 gives 3 while a String "3" gives 0.
        int couponNum = coupons instanceof Number ? ((Number) coupons).intValue() : 0;
        TextView title = rootView.findViewById(R.id.pay_dialog_title);
        TextView message = rootView.findViewById(R.id.pay_dialog_message);
        LinearLayout options = rootView.findViewById(R.id.pay_dialog_options);
        rootView.findViewById(R.id.pay_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        title.setText("解锁素材");
        // The message is set before the material check, so a dialog without a material still shows
        // the coupon line but has no options.
        message.setText(couponNum > 0 ? "你有" + couponNum + "张素材券" : "素材券可解锁付费素材");
        if (material == null) {
            return rootView;
        }
        if (couponNum > 0) {
            PayOptionsDialogHelper.addOption(options, "使用1张素材券解锁", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coupon option passes the material's own bi_id with true, while the
                    // offers below pass each toast entry's bi_id with false.
                    StatisticsUtil.onEvent("CouponPayDialogUseCoupon", material.bi_id);
                    if (payListener != null) {
                        payListener.onPay(material.bi_id, true);
                    }
                }
            });
        }
        if (material.toast != null) {
            for (final ToastItem item : material.toast) {
                // Null entries are skipped; a null or empty toast list leaves only the coupon
                // option, or none at all.
                if (item == null) {
                    continue;
                }
                PayOptionsDialogHelper.addOption(options, PayOptionsDialogHelper.optionText(item), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsUtil.onEvent("CouponPayDialogBuy", item.bi_id);
                        if (payListener != null) {
                            payListener.onPay(item.bi_id, false);
                        }
                    }
                });
            }
        }
        return rootView;
    }

    public void setPayListener(PayListener listener) {
        this.payListener = listener;
    }
}
