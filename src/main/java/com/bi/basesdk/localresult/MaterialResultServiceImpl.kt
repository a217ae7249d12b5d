/*
 * Opens the record result activity by its class name, passing the video path and any extras in the
 * intent.
 */
package com.bi.basesdk.localresult

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import tv.athena.annotation.ServiceRegister

/**
 * Opens the app's record result screen on the video.
 */
@ServiceRegister(serviceInterface = IMaterialResultService::class)
class MaterialResultServiceImpl : IMaterialResultService {

    override fun launchLocalVideoResult(context: Context, videoPath: String, extras: Bundle?) {
        val intent = Intent().setClassName(context, "com.duowan.bi.record.RecordResultActivity")
        intent.putExtra("video_path", videoPath)
        // putExtras runs after video_path is set, so a "video_path" key in extras replaces the
        // given path.
        extras?.let { intent.putExtras(it) }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
