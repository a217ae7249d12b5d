/*
 * A BaseViewHolder that also carries a settable payload list and exposes the view it was built
 * with.
 */
package com.yy.bi.videoeditor.component.camera

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder

class ExtendViewHolder(view: View?) : BaseViewHolder(view) {

    var payloads: MutableList<Any>? = null

    val view: View? = view
}
