/*
 * Reports its position to the OptionDialog's item listener and dismisses it; dialog must be set
 * before any click.
 */
package com.bi.baseui.dialog

import android.view.View

internal class ItemClickListener : View.OnClickListener {
    lateinit var dialog: OptionDialog

    var position = 0

    override fun onClick(view: View?) {
        dialog.getItemClickListener()?.onClickItem(position)
        dialog.dismiss()
    }
}
