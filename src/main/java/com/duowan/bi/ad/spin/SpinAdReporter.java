package com.duowan.bi.ad.spin;

import android.text.TextUtils;

import com.duowan.bi.entity.SpinAdBidExt;
import com.duowan.bi.entity.SpinAdRsp;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.utils.http.OkHttpProvider;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports what happened to a spin ad back to the ad server: the ad's tracker URLs of that kind are
 * called (GET, results ignored) and the event is counted in the app statistics.
 */
public final class SpinAdReporter {

    public static final String IMPRESSION = "SpinAdImpTrackers";
    public static final String CLICK = "SpinAdClickTrackers";
    public static final String DEEPLINK = "SpinAdDeeplinkTrackers";

    private SpinAdReporter() {
    }

    public static final class SpinTracker {
        private SpinTracker() {
        }

        /** kind: {@link #IMPRESSION}, {@link #CLICK} or {@link #DEEPLINK}. */
        public static void track(SpinAdRsp ad, String kind) {
            if (ad == null || ad.bid == null || ad.bid.getExt() == null) {
                return;
            }
            SpinAdBidExt ext = ad.bid.getExt();
            List<String> urls;
            if (CLICK.equals(kind)) {
                urls = ext.getClicktrackers();
            } else if (DEEPLINK.equals(kind)) {
                urls = ext.getDeeplinktrackers();
            } else {
                urls = ext.getImptrackers();
            }
            if (urls != null) {
                for (String url : urls) {
                    fire(fill(url, ad));
                }
            }
            StatisticsUtil2.onEvent(kind);
        }

        /** Puts the touch points of the click into the tracker's macros. */
        private static String fill(String url, SpinAdRsp ad) {
            if (url == null) {
                return null;
            }
            return url.replace("__DOWN_X__", String.valueOf((int) ad.getTouchDownX()))
                    .replace("__DOWN_Y__", String.valueOf((int) ad.getTouchDownY()))
                    .replace("__UP_X__", String.valueOf((int) ad.getTouchUpX()))
                    .replace("__UP_Y__", String.valueOf((int) ad.getTouchUpY()))
                    .replace("__TS__", String.valueOf(System.currentTimeMillis()));
        }

        private static void fire(String url) {
            if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
                return;
            }
            try {
                Request request = new Request.Builder().url(url).get().build();
                OkHttpProvider.getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                    }
                });
            } catch (IllegalArgumentException ignored) {
                // a malformed tracker URL is skipped
            }
        }
    }
}
