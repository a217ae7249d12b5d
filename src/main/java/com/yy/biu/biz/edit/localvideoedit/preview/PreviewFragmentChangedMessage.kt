/*
 * Sly message carrying one flag: whether the current page is the preview page.
 */
package com.yy.biu.biz.edit.localvideoedit.preview

import tv.athena.core.sly.SlyMessage

/**
 *
 * 通知preview面板变化的sly 消息
 */
data class PreviewFragmentChangedMessage(private val isPreviewPage: Boolean) : SlyMessage {

    override fun toString(): String = "PreviewFragmentChanged(isPreviewPage=$isPreviewPage)"
}
