/*
 * Loads an ad SDK banner into a container on the album page, using state kept in the companion
 * object and shared across the process. Callers set a code id, an ad position and a callback
 * first. showAlbumAd loads only when the id and position are set and the callback returns true. It
 * then fills the container with the banner, or hides the container on failure. reset clears the id
 * and position, so later showAlbumAd calls do nothing until both are set again.
 */
package com.duowan.bi.ad.toutiao

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.duowan.bi.view.DensityUtil2
import com.dralavo.commonutil.util.LogUtil

/**
 * 相册页穿山甲 Banner 广告
 */
class TTAlbumADManager {

    /**
     * Companion fields are shared by every caller in the process, so a value set from one screen
     * is seen by all others until it is reset or overwritten.
     */
    companion object {
        /**
         * Only checked for null in showAlbumAd; its value is never read here.
         */
        private var adPosition: Int? = null
        /**
         * reset does not clear this, and showAlbumAd needs it to be non-null whenever the code id
         * and position are set.
         */
        private var callback: TTAlbumADManagerCallback? = null
        private var bannerCodeId: String? = null

        fun getAdPosition() = adPosition
        fun getCallback() = callback
        fun getBannerCodeId() = bannerCodeId

        fun setAdPosition(position: Int?) {
            this.adPosition = position
        }

        fun setCallback(callback: TTAlbumADManagerCallback?) {
            this.callback = callback
        }

        fun setBannerCodeId(codeId: String?) {
            this.bannerCodeId = codeId
        }

        /**
         * Same effect as setCallback.
         */
        fun assignCallback(callback: TTAlbumADManagerCallback?) {
            TTAlbumADManager.setCallback(callback)
        }

        /**
         * Returns silently when the code id or position is null or the callback says no; otherwise
         * the banner loads asynchronously and the container changes later from the SDK callbacks.
         */
        fun showAlbumAd(context: Context, adContainer: ViewGroup) {

            if (getBannerCodeId() != null && getAdPosition() != null) {
                // Throws a NullPointerException if no callback was assigned, so setCallback or
                // assignCallback must run before this once the id and position are set.
                val callback = getCallback()!!
                if (callback.isAlbumADShow()) {
                    // The slot asks for a 600 by 100 image, a 6:1 ratio.
                    val adSlot = AdSlot.Builder()
                            .setCodeId(getBannerCodeId())
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(600, 100)
                            .build()
                    ToutiaoAdHelper.getAdManager().createAdNative(context).loadBannerAd(adSlot, object : TTAdNative.BannerAdListener {
                        override fun onError(code: Int, message: String) {
                            LogUtil.log("load error code: $code,msg: $message")
                            // Hiding the container on error keeps an empty slot from taking space.
                            adContainer.visibility = View.GONE
                        }

                        // A null ad or a null banner view is treated like a load error and hides
                        // the container.
                        override fun onBannerAdLoad(ad: TTBannerAd?) {
                            if (ad == null) {
                                adContainer.visibility = View.GONE
                                return
                            }
                            val bannerView = ad.bannerView
                            if (bannerView == null) {
                                adContainer.visibility = View.GONE
                                return
                            }

                            // The banner is full screen width and 55 dp tall, whatever the
                            // container's own size; for example, at a density of 3 that is 165 px.
                            bannerView.layoutParams = ViewGroup.LayoutParams(DensityUtil2.getScreenWidth(), DensityUtil2.dip2px(55.0))
                            adContainer.addView(bannerView)

                            //设置广告互动监听回调
                            ad.setBannerInteractionListener(object : TTBannerAd.AdInteractionListener {
                                override fun onAdClicked(view: View, type: Int) {
                                    LogUtil.log("TT BANNER AD onAdClicked")
                                }

                                override fun onAdShow(view: View, type: Int) {
                                    LogUtil.log("TT BANNER AD onAdShow")
                                }
                            })
                            //（可选）设置广告不喜欢原因列表
                            ad.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                                // Choosing any dislike reason hides the whole container; cancel
                                // and refuse leave it shown.
                                override fun onSelected(position: Int, value: String) {
                                    adContainer.visibility = View.GONE
                                }

                                override fun onCancel() {
                                }

                                override fun onRefuse() {
                                }
                            })

                        }
                    })
                }
            }
        }

        /**
         * Clears the code id and position but keeps the callback.
         */
        fun reset() {
            TTAlbumADManager.setBannerCodeId(null)
            TTAlbumADManager.setAdPosition(null)
        }
    }

    /**
     * Lets the host decide, at the moment of each call, whether the album banner may be shown.
     */
    interface TTAlbumADManagerCallback {
        fun isAlbumADShow(): Boolean
    }

}
