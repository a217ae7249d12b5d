// Stand-in for the Pangle ad SDK (not served): no ad is ever loaded; every request answers "no ad" through onError, later on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    /** The SDK's code for a request that found no ad to fill it. */
    public static final int NO_AD = 20001;

    private static final TTAdManager MANAGER = context -> new NoAdNative();

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig config) {
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    private static final class NoAdNative implements TTAdNative {
        private static void noAd(ErrorListener listener) {
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, "no ad"));
            }
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
            noAd(listener);
        }

        @Override
        public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
            noAd(listener);
        }

        @Override
        public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
            noAd(listener);
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
            noAd(listener);
        }

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
            noAd(listener);
        }
    }
}
