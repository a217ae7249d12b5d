/*
 * Builds the editing screen's bottom bar of four buttons and turns each click into a BottomItem
 * value passed to a single registered listener. onCreateView inflates the layout, looks up each
 * button and routes every click through notifyBottomItemClick. The listener must be registered
 * with setOnBottomItemClickListener before any button is clicked.
 */
package com.bi.minivideo.main.camera.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.edit.effect.EditFragment

class EditBottomFragment : EditFragment() {
    private lateinit var effectButton: Button
    private lateinit var textButton: Button
    private lateinit var stickerButton: Button
    private lateinit var musicButton: Button


    /**
     * Reading this before setOnBottomItemClickListener has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onBottomItemClickListener: OnBottomItemClickListener

    /**
     * Each value matches one button wired in onCreateView: effect, text, sticker and music.
     */
    enum class BottomItem {
        EFFECT,
        TEXT,
        STICKER,
        MUSIC

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_edit_bottom, container, false)

        effectButton = fragmentView.findViewById(R.id.effect)
        textButton = fragmentView.findViewById(R.id.text)
        stickerButton = fragmentView.findViewById(R.id.sticker)
        musicButton = fragmentView.findViewById(R.id.music)

        effectButton.setOnClickListener { notifyBottomItemClick(BottomItem.EFFECT) }
        textButton.setOnClickListener { notifyBottomItemClick(BottomItem.TEXT) }
        stickerButton.setOnClickListener { notifyBottomItemClick(BottomItem.STICKER) }
        musicButton.setOnClickListener { notifyBottomItemClick(BottomItem.MUSIC) }

        return fragmentView
    }

    /**
     * Replaces any earlier listener; only one is kept at a time.
     */
    fun setOnBottomItemClickListener(onBottomItemClickListener: OnBottomItemClickListener) {
        this.onBottomItemClickListener = onBottomItemClickListener
    }

    private fun notifyBottomItemClick(bottomItem: BottomItem) {
        if (onBottomItemClickListener != null) {
            onBottomItemClickListener.onBottomItemClick(bottomItem)
        }
    }

    interface OnBottomItemClickListener {
        fun onBottomItemClick(bottomItem: BottomItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
