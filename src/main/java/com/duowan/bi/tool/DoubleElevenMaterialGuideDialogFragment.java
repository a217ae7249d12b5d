package com.duowan.bi.tool;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.biz.member.BiMemberCenterActivity;
import com.duowan.bi.view.BaseFullScreenTranslucentDialog;

/**
 * The Double Eleven guide, shown once on a paid material to users who are not members: during the
 * event membership makes every material free, and the button leads to the member centre.
 */
public class DoubleElevenMaterialGuideDialogFragment extends BaseFullScreenTranslucentDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.pay_options_dialog_layout;
    }

    @Override
    protected View initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.pay_dialog_title)).setText("双十一会员特惠");
        ((TextView) rootView.findViewById(R.id.pay_dialog_message)).setText("活动期间开通会员，全部付费素材免费用");
        rootView.findViewById(R.id.pay_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        PayOptionsDialogHelper.addOption((LinearLayout) rootView.findViewById(R.id.pay_dialog_options), "去看看", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    BiMemberCenterActivity.start(getActivity());
                }
                dismissAllowingStateLoss();
            }
        });
        return rootView;
    }
}
