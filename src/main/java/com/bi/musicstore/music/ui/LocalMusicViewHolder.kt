/*
 * Item holder that adds an upload button to the base music row and makes its text shrink to fit.
 */
package com.bi.musicstore.music.ui

import android.view.View
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.bi.musicstore.R

class LocalMusicViewHolder(parent: View):BaseMusicViewHolder(parent){
    val uploadButton: TextView = parent.findViewById(R.id.upload_btn)

    init {
        uploadButton.apply {
            // Text size adapts between 10 and 15 in steps of 2; the last argument is TypedValue's
            // sp unit.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 15, 2, 2)
        }
    }
}
