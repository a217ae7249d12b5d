package com.duowan.bi.entity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.duowan.bi.BiWebViewActivity;
import com.duowan.bi.ad.spin.SpinAdReporter;

import java.io.Serializable;

/**
 * An ad from the app's ad server: one bid whose ext carries the title (adt), the picture (adi)
 * and where a click goes (deeplinkurl, else targeturl). The touch points of the click are kept
 * for the click trackers, which a click calls through {@link SpinAdReporter}.
 */
public class SpinAdRsp implements Serializable {
    public String id;
    public SpinAdBid bid;

    private float touchDownX;
    private float touchDownY;
    private float touchUpX;
    private float touchUpY;

    public String title() {
        return bid != null ? bid.getExt().getAdt() : "";
    }

    public String imgUrl() {
        return bid != null ? bid.getExt().getAdi() : "";
    }

    public void setOnTouchDownX(float x) {
        touchDownX = x;
    }

    public void setOnTouchDownY(float y) {
        touchDownY = y;
    }

    public void setOnTouchUpX(float x) {
        touchUpX = x;
    }

    public void setOnTouchUpY(float y) {
        touchUpY = y;
    }

    public float getTouchDownX() {
        return touchDownX;
    }

    public float getTouchDownY() {
        return touchDownY;
    }

    public float getTouchUpX() {
        return touchUpX;
    }

    public float getTouchUpY() {
        return touchUpY;
    }

    /**
     * Opens the ad: its deep link when an app takes it, else its landing page in the web view.
     * from tells where the ad was shown (2: splash).
     */
    public void onSpinAdRspItemClick(Context context, int from) {
        if (bid == null || context == null) {
            return;
        }
        SpinAdBidExt ext = bid.getExt();
        SpinAdReporter.SpinTracker.track(this, SpinAdReporter.CLICK);
        if (!TextUtils.isEmpty(ext.getDeeplinkurl())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ext.getDeeplinkurl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                SpinAdReporter.SpinTracker.track(this, SpinAdReporter.DEEPLINK);
                return;
            }
        }
        String url = !TextUtils.isEmpty(ext.getTargeturl()) ? ext.getTargeturl() : bid.getNurl();
        if (!TextUtils.isEmpty(url)) {
            BiWebViewActivity.startWebView(context, title(), url, this);
        }
    }
}
