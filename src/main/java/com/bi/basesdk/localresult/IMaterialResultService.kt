package com.bi.basesdk.localresult

import android.content.Context
import android.os.Bundle

/**
 * Opens the result screen of a made video (looked up through Axis).
 */
interface IMaterialResultService {

    /** Shows the video at videoPath on the result screen; extras go with it. */
    fun launchLocalVideoResult(context: Context, videoPath: String, extras: Bundle?)
}
