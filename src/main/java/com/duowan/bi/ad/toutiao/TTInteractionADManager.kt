/*
 * Loads a single native feed ad for a code id and binds it into views the caller supplies.
 * loadInteractionAd requests one ad and reports it through TTInteractionADManagerCallback, or
 * reports null on an error or an empty result. The caller then passes that result to bindFeedAd.
 * bindFeedAd hides the container for null; otherwise it fills the image, title and logo and
 * registers the container for clicks. A per-instance loading flag allows only one request in
 * flight at a time.
 */
package com.duowan.bi.ad.toutiao

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTImage
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.duowan.bi.ad.R
import tv.athena.klog.api.KLog

/**
 * 穿山甲插屏广告
 */
class TTInteractionADManager {

    companion object

    /**
     * Set before the request and cleared in both SDK callbacks; while it is true, further load
     * calls are dropped.
     */
    private var loading = false

    fun loadInteractionAd(context: Context, codeId: String, listener: TTInteractionADManagerCallback?) {
        // A call made during an ongoing load returns without ever calling its listener, so only
        // the first caller's listener gets a result.
        if (loading) {
            return
        }
        loading = true
        // Asks for exactly one ad, with a 900 by 600 image and a 300 by 200 express view size.
        val adSlot = AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(900, 600)
                .setExpressViewAcceptedSize(300f, 200f)
                .setAdCount(1)
                .build()
        ToutiaoAdHelper.getAdManager().createAdNative(context)
                .loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
                    // Reporting null lets the caller pass the result straight to bindFeedAd, which
                    // then hides the container.
                    override fun onError(i: Int, s: String?) {
                        loading = false
                        listener?.onADLoad(null)
                        KLog.info("TTInteractionADManager", "load error code = $i,message = $s")
                    }

                    override fun onFeedAdLoad(ttFeedAdList: MutableList<TTFeedAd>?) {
                        loading = false
                        // On a null or empty list the listener receives null, as on a load error.
                        if (ttFeedAdList.isNullOrEmpty()) {
                            listener?.onADLoad(null)
                            return
                        }
                        // Only the first ad is used, which matches the ad count of 1 set on the
                        // slot.
                        listener?.onADLoad(ttFeedAdList[0])
                        KLog.info("TTInteractionADManager", "load success title =" + ttFeedAdList[0].title)
                    }
                })
    }

    /**
     * Expects the result of loadInteractionAd; a null ad hides the container and registers
     * nothing.
     */
    fun bindFeedAd(ad: TTFeedAd?, adContainer: ViewGroup, adImageView: ImageView, adTitle: TextView, adLogo: ImageView, dislikeView: View) {
        if (ad == null) {
            adContainer.visibility = View.GONE
            return
        }
        adContainer.visibility = View.VISIBLE
        val clickViewList: MutableList<View> = ArrayList()
        clickViewList.add(adContainer)
        val creativeViewList: MutableList<View> = ArrayList()
        creativeViewList.add(adContainer)
        // Glide loads only the first image, asynchronously; with no images, the image view keeps
        // whatever it showed before.
        if (ad.imageList != null && ad.imageList.size > 0) {
            val image: TTImage = ad.imageList[0]
            Glide.with(adContainer.context).load(image.imageUrl).into(adImageView)
        }
        // A null title leaves the previous text in place.
        if (ad.title != null) {
            adTitle.text = ad.title
        }
        adLogo.setImageResource(R.drawable.toutiao_ad_logo)
        adLogo.visibility = View.VISIBLE
        // The dislike listener only hides the container and reports nothing to the ad.
        dislikeView.setOnClickListener(DislikeClickListener(adContainer))
        // 整个容器同时作为普通点击区域和创意点击区域
        ad.registerViewForInteraction(adContainer, clickViewList, creativeViewList, FeedInteractionListener())
    }

    private class DislikeClickListener(val adContainer: ViewGroup) : View.OnClickListener {
        override fun onClick(v: View?) {
            adContainer.visibility = View.GONE
        }
    }

    /**
     * Only logs clicks, creative clicks and impressions, each with the ad title.
     */
    private class FeedInteractionListener : TTNativeAd.AdInteractionListener {
        override fun onAdClicked(view: View, ad: TTNativeAd) {
            KLog.info("TTInteractionADManager", "onAdClicked = " + ad.title)
        }

        override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
            KLog.info("TTInteractionADManager", "onAdCreativeClick = " + ad.title)
        }

        override fun onAdShow(ad: TTNativeAd) {
            KLog.info("TTInteractionADManager", "onAdShow = " + ad.title)
        }
    }

    /**
     * Receives the loaded ad, or null after an error or an empty result.
     */
    interface TTInteractionADManagerCallback {

        fun onADLoad(ttFeedAd: TTFeedAd?)
    }
}
