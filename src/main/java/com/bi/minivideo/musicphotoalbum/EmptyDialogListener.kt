package com.bi.minivideo.musicphotoalbum

import com.bi.baseui.dialog.ConfirmDialog

/**
 * A ConfirmDialog listener whose onDismiss callback does nothing at all.
 */
internal object EmptyDialogListener : ConfirmDialog.DialogListener {
    override fun onDismiss() {
    }
}
