package com.bi.musicstore.music

import android.app.Activity

/**
 * What the store asks of the host app: the user's sign-in and the feedback screen about a music.
 */
interface IBizService {
    fun isLogin(): Boolean

    fun gotoLoginPage(activity: Activity)

    fun gotoFeedbackActivity(activity: Activity, item: MusicItem)
}
