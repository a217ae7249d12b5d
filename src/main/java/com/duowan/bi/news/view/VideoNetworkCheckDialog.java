/*
 * Decides how to start video playback based on the network type. Wi-Fi, or an earlier consent to
 * use mobile data, calls the play callback straight away. Mobile data without consent shows the
 * confirm dialog. Any other case shows a no-network toast. The confirm button records consent in a
 * static flag and checks again, so every instance shares that consent.
 */
package com.duowan.bi.news.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.utils.NetUtils;

public class VideoNetworkCheckDialog implements View.OnClickListener {
    public interface Callback {
        void play();
    }

    private Dialog dialog;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Static, so one consent covers every instance for the life of the process.
     */
    public static boolean alwaysPlayOnMobile = false;

    private Callback callback;

    public VideoNetworkCheckDialog(Dialog dialog, TextView cancelButton, TextView confirmButton) {
        this.dialog = dialog;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void checkNetworkAndPlay() {
        if (NetUtils.getNetType() == NetUtils.NetType.WIFI|| alwaysPlayOnMobile) {
            // With no callback set, control falls through to the checks below. On Wi-Fi that ends
            // in the no-network toast.
            if (null != callback) { callback.play(); return; }
        }

        if (NetUtils.getNetType() == NetUtils.NetType.MOBILE) {
            dialog.show();
        } else {
            ToastUtil.showTextRes(R.string.net_null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            // Cancel withdraws consent, so the next mobile check asks again.
            alwaysPlayOnMobile = false;
            dialog.dismiss();
        } else if (v == confirmButton) {
            // The flag is set before the recheck, so the recheck goes straight to play.
            alwaysPlayOnMobile = true;
            dialog.dismiss();
            checkNetworkAndPlay();
        }
    }
}
