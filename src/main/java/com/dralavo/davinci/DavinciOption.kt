/*
 * Carries editor settings as Serializable fields and names pluggable parts by Class rather than by
 * instance. DavinciFacade requires segmentClass and imagePicker. Dialogs, the network service and
 * logging default to ProgressDialogFactory, DefaultDavinciService and LogcatLogger.
 */
package com.dralavo.davinci

import android.content.Intent
import com.dralavo.davinci.editor.module.api.DavinciService
import java.io.Serializable

class DavinciOption : Serializable {

    /**
     * 调试模式
     */
    var isDebug: Boolean = false

    /**
     * 是否在输出结果后自动finish容器activity
     */
    var finishActivityWhenCompleted: Boolean = false

    var useWatermark: Boolean = false

    var watermarkUri: String? = null

    var cacheDir: String? = null

    var segmentClass: Class<out ISegment>? = null

    var statisticClass: Class<out IStatistic>? = null

    var dialogFactory: Class<out DialogFactory> = ProgressDialogFactory::class.java

    var davinciService: Class<out DavinciService> = DefaultDavinciService::class.java

    var imagePicker: Class<out ImagePicker>? = null

    var activityThemeStyle: Int = R.style.DeAppTheme_FullScreen

    var davinciLog: Class<out IDavinciLog> = LogcatLogger::class.java

    var intent: Intent? = null
}
