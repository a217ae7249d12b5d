/*
 * Lets the user pick a text color and a background color from two preset palettes and edit text
 * content, and reports each change to an OnTextColorChangedListener host. The listener is resolved
 * in onAttach and cleared in onDetach. Color picks are forwarded straight from the picker
 * callbacks. Text editing goes through DeTextInputActivity and is reported only when that activity
 * returns OK with non-null content.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R
import com.dralavo.davinci.widget.DeColorPickerView

class TextColorFragment : Fragment() {

    companion object

    private var listener: OnTextColorChangedListener? = null

    /**
     * These lookups run on requireView() at each access, so they are valid only while the view
     * exists.
     */
    private val textColorPickerView: DeColorPickerView get() = requireView().findViewById(R.id.textColorPickerView)
    private val bgColorPickerView: DeColorPickerView get() = requireView().findViewById(R.id.bgColorPickerView)
    private val etContent: TextView get() = requireView().findViewById(R.id.etContent)

    interface OnTextColorChangedListener {
        fun onTextColorChanged(textColor: Int)
        fun onBgColorChanged(bgColor: Int)
        fun onTextChanged(content: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_text_color, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textColorPickerView.configure(1, 0)
        bgColorPickerView.configure(1, 0)
        textColorPickerView.setColorList(
            DeColorPickerView.TEXT_COLOR_LIST)
        bgColorPickerView.setColorList(
            DeColorPickerView.BG_COLOR_LIST)

        // A pick made while no listener is attached is dropped.
        textColorPickerView.setOnColorSelectedListener { _: DeColorPickerView, color: Int ->
            listener?.onTextColorChanged(color)
        }

        bgColorPickerView.setOnColorSelectedListener { _: DeColorPickerView, color: Int ->
            listener?.onBgColorChanged(color)
        }

        // The field's current text is the starting content, and 6868 is the request code checked
        // in onActivityResult.
        etContent.setOnClickListener {
            DeTextInputActivity.startForResult(this, etContent.text.toString(),
                -1, 6868)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-OK result or null content calls nothing. Even on success this fragment does not
        // update etContent itself; only the listener receives the new text, and it can push it
        // back through setTextAndColors.
        if (requestCode == 6868) {
            if (resultCode == Activity.RESULT_OK) {
                val content = DeTextInputActivity
                    .parseResult(data)
                if (content != null) {
                    listener?.onTextChanged(content)
                }
            }
        }
    }

    /**
     * This relies on the view getters, so call it only after onViewCreated, or requireView throws.
     */
    fun setTextAndColors(text: String?, textColor: Int, bgColor: Int) {
        etContent.setText(text)
        textColorPickerView.setSelectedColor(textColor)
        bgColorPickerView.setSelectedColor(bgColor)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // The parent fragment takes precedence over the host context, and if neither implements
        // the interface, attaching fails with a RuntimeException.
        listener = when {
            parent is OnTextColorChangedListener -> {
                parent
            }
            context is OnTextColorChangedListener -> {
                context
            }
            else -> {
                throw RuntimeException(
                    "$parent or $context must implementation ${OnTextColorChangedListener::class.java.name}")
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
}
