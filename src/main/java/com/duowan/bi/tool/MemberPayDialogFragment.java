/*
 * Full-screen translucent dialog that offers a member purchase for one material. initView reads
 * the material from the arguments and, when it has toast entries, fills the title and button from
 * the first entry and logs a show event. The buy button passes that entry's id to the listener set
 * by setPayClickListener, and the close cross dismisses the dialog.
 */
package com.duowan.bi.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.entity.MaterialItem;
import com.duowan.bi.entity.ToastItem;
import com.duowan.bi.R;
import com.duowan.bi.statistics.StatisticsUtil;
import com.duowan.bi.view.BaseFullScreenTranslucentDialog;

public class MemberPayDialogFragment extends BaseFullScreenTranslucentDialog implements View.OnClickListener {
    /**
     * Must be set before a buy click, or buy clicks do nothing.
     */
    private MemberPayClickListener payClickListener;
    private TextView titleView;
    private TextView buyButton;
    private View closeView;
    private MaterialItem materialItem;

    @Override
    protected View initView(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            materialItem = (MaterialItem) bundle.getSerializable("arg_material_item");
        }
        setBackCancelable(false);

        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        buyButton = (TextView) rootView.findViewById(R.id.tv_buy_member);
        closeView = rootView.findViewById(R.id.close_cross);

        buyButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // Only the first toast entry is used; the show event is logged whenever at least one entry
        // exists, even if that entry is null.
        if(null != materialItem && materialItem.toast != null && materialItem.toast.size() > 0){
            ToastItem item = materialItem.toast.get(0);
            if(null != item){
                titleView.setText(item.toast_title);
                buyButton.setText(item.toast_text);
            }
            StatisticsUtil.onEvent("PaySingleMemberToastShow", materialItem.bi_name);
        }

        return rootView;

    }

    @Override
    public void onClick(View v) {
        // Without a listener or toast entries every click is ignored, except the close cross.
        if(closeView != v && (null == payClickListener || null == materialItem || null == materialItem.toast|| materialItem.toast.size() <= 0)){
            return;
        }
        if(buyButton == v){
            ToastItem item = materialItem.toast.get(0);
            if(null != item){
                // The product id comes from the toast entry, not from the material.
                payClickListener.onPayClick(item.bi_id);
            }
            StatisticsUtil.onEvent("PaySingleMemberItemClick", materialItem.bi_name);
        }else if(closeView == v){
            // dismissAllowingStateLoss lets the dialog close even after the host's state has been
            // saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected int getDialogStyle() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.member_pay_dialog_fragment;
    }

    public void setPayClickListener(MemberPayClickListener payClickListener) {
        this.payClickListener = payClickListener;
    }

    public interface MemberPayClickListener {
        void onPayClick(String productId);
    }
}
