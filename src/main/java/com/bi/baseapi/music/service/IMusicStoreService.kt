package com.bi.baseapi.music.service

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.bi.musicstore.music.MusicStoreAPI

/**
 * Opens the music store to pick a music clip, and reads its result (looked up through Axis).
 */
interface IMusicStoreService {

    fun start(fragment: Fragment, durationS: Int, musicFormat: Array<String>?, requestCode: Int)

    fun start(activity: Activity, durationS: Int, musicFormat: Array<String>?, requestCode: Int)

    fun parseResult(resultCode: Int, data: Intent?): MusicStoreAPI.MSResultWrapper?
}
