/*
 * Dialog holding an optional item-click listener that ItemClickListener reads and skips when null.
 */
package com.bi.baseui.dialog

import android.app.Dialog

class OptionDialog protected constructor() : Dialog(null) {
    private var itemClickListener: OnClickItemListener? = null

     fun getItemClickListener(): OnClickItemListener? {
            return itemClickListener
        }

    interface OnClickItemListener {
        fun onClickItem(position: Int)
    }

 }
