/*
 * A Sly message carrying one string; @Keep stops shrinking from removing it.
 */
package com.video.yplayer.player

import androidx.annotation.Keep
import tv.athena.core.sly.SlyMessage

@Keep
data class PrepareMessageEvent constructor(val msg: String) : SlyMessage
