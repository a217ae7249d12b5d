/*
 * Serializable holder for one dy_subject string, with @Keep so shrinking keeps the class.
 */
package com.bi.basesdk.pojo

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class MaterialItemExt: Serializable {
    var dy_subject: String = ""
}
