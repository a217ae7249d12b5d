/*
 * Implements the music store's business hooks by passing the login check and the login page to the
 * app's own user model and launcher. It also opens the feedback screen with user and network
 * details attached.
 */
package com.dralavo.musicstore

import android.app.Activity

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.bi.musicstore.music.IBizService
import com.bi.musicstore.music.MusicItem
import com.duowan.bi.model.UserModel
import com.duowan.bi.utils.LocalIpUtils
import com.duowan.bi.utils.CommonUtils
import com.duowan.bi.utils.ExtNetworkIpChecker
import com.duowan.bi.utils.ImageViewerLauncher

import org.json.JSONException
import org.json.JSONObject

class BizServiceImpl : IBizService {

    override fun isLogin(): Boolean {
        return UserModel.isLogined()
    }

    override fun gotoLoginPage(activity: Activity) {
        ImageViewerLauncher.gotoLogin(activity)
    }

    /**
     * The nickname is "_" + client id + "_" + uid, so client id abc and uid 7 give "_abc_7". A
     * JSON object of local IP, external IP summary and user agent is then attached as the app's
     * extra info.
     */
    override fun gotoFeedbackActivity(activity: Activity, item: MusicItem) {
        //直接跳转到阿里反馈界面
        FeedbackAPI.setUserNick("_" + CommonUtils.getClientId() + "_" + UserModel.getUid())
        val extNetIpChecker: ExtNetworkIpChecker
        val extParam = JSONObject()
        // If any put throws JSONException, the keys after it are skipped. The stack trace is
        // printed and the feedback screen still opens with whatever keys were already added.
        try {
            extParam.put("LocalIP", LocalIpUtils.getLocalIp(activity))
            extNetIpChecker = ExtNetworkIpChecker.getInstance()
            extParam.put("ExtNetIP", extNetIpChecker.getSummary())
            extParam.put("UA", CommonUtils.getUserAgent())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The extra info and nickname are set before openFeedbackActivity, so the screen is opened
        // after both are in place.
        FeedbackAPI.setAppExtInfo(extParam)
        FeedbackAPI.openFeedbackActivity()
    }
}
