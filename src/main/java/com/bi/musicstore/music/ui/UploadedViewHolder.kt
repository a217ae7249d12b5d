/*
 * Row holder for uploaded music that exposes the bottom, action and shoot views and hides the
 * collect view in every row.
 */
package com.bi.musicstore.music.ui

import android.view.View
import com.bi.musicstore.R

class UploadedViewHolder(itemView: View) : BaseMusicViewHolder(itemView) {

    val bottomView: View = itemView.findViewById(R.id.musicBottom)
    val actionView: View = itemView.findViewById(R.id.musicAction)
    val shootView: View = itemView.findViewById(R.id.musicShoot)

    private val collectView: View = itemView.findViewById(R.id.collect)

    init {
        collectView.visibility = View.GONE
    }
}
