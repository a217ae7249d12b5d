/*
 * Fills the shared pay options layout with fixed help text and one "知道了" button. That button and
 * the close view share one listener, which dismisses with state loss allowed, so either one closes
 * the dialog even after the host has saved its state.
 */
package com.duowan.bi.tool;

import android.view.View;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.view.BaseFullScreenTranslucentDialog;

/**
 * Shown when a payment went wrong: what to do, and where to get help.
 */
public class UserServiceDialog extends BaseFullScreenTranslucentDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.pay_options_dialog_layout;
    }

    @Override
    protected View initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.pay_dialog_title)).setText("支付遇到问题了？");
        ((TextView) rootView.findViewById(R.id.pay_dialog_message)).setText(
                "如果已经扣款但素材没有解锁，请重启应用后再试；仍有问题请在「我 - 意见反馈」里告诉我们，并附上支付时间。");
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        };
        rootView.findViewById(R.id.pay_dialog_close).setOnClickListener(close);
        PayOptionsDialogHelper.addOption((android.widget.LinearLayout) rootView.findViewById(R.id.pay_dialog_options), "知道了", close);
        return rootView;
    }
}
