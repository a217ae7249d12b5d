/*
 * Hosts the editor's text controls. It launches DeTextInputActivity to enter text and forwards
 * text and colour changes to a TextCallback found when attaching. Adding and editing share one
 * request code. The isAddingText flag, set just before launching, decides whether the result
 * becomes onTextAdd or onTextChanged. After each text change it pushes the text and the two picker
 * colours into the child TextColorFragment.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.dralavo.davinci.R
import com.dralavo.davinci.widget.DeColorPickerView

/**
 * Acts as TextColorFragment's listener, so colour and text events from the child are relayed to
 * the host callback.
 */
class TextMainFragment : DeBaseFragment(), TextColorFragment.OnTextColorChangedListener {

    /**
     * Implemented by the parent fragment or else the activity; onAttach rejects hosts that
     * implement neither.
     */
    interface TextCallback {

        fun onTextChanged(content: String)

        fun onTextBgColorChanged(color: Int)

        fun onTextFgColorChanged(color: Int)

        fun onTextAdd(content: String, textColor: Int, bgColor: Int)

    }

    companion object {

        /**
         * Matched in onActivityResult to recognise results returned by DeTextInputActivity.
         */
        private const val REQUEST_FOR_RESULT = 4712

        @JvmStatic
        fun create(): TextMainFragment {
            return TextMainFragment()
        }
    }

    /**
     * Set in onAttach and cleared in onDetach; while it is null, the safe calls drop events.
     */
    private var callback: TextCallback? = null

    // true: the input result adds a new text; false: it edits the current text
    private var isAddingText = false

    /**
     * The child is resolved on first use, so that use must come after the layout holding
     * R.id.textColorFragment is inflated; the cast throws if the fragment is missing.
     */
    private val textColorFragmentLazy =
        lazy { childFragmentManager.findFragmentById(R.id.textColorFragment) as TextColorFragment }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_text_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
    }

    private fun initListeners() {

        // The flag is set before launching with empty text, so the returned text becomes a new
        // item rather than an edit.
        requireView().findViewById<MaterialButton>(R.id.btnAddText).setOnClickListener {
            isAddingText = true
            DeTextInputActivity.startForResult(this, "", -1, REQUEST_FOR_RESULT)
        }
    }

    override fun onTextColorChanged(color: Int) {
        callback?.onTextFgColorChanged(color)
    }

    override fun onBgColorChanged(color: Int) {
        callback?.onTextBgColorChanged(color)
    }

    /**
     * Called by the child. It forwards the text, then re-syncs the child with the colours
     * currently selected in both pickers.
     */
    override fun onTextChanged(content: String) {
        callback?.onTextChanged(content)
        getTextColorFragment().setTextAndColors(
            content,
            requireView().findViewById<DeColorPickerView>(R.id.textColorPickerView).selectedColor,
            requireView().findViewById<DeColorPickerView>(R.id.bgColorPickerView).selectedColor,
        )
    }

    /**
     * 初始化文字参数
     */
    fun updateTextColors(text: String?, textColor: Int, bgColor: Int) {
        // Pushes host-supplied text and colours straight into the child without notifying the
        // callback.
        getTextColorFragment().setTextAndColors(text, textColor, bgColor)
    }

    private fun getTextColorFragment(): TextColorFragment {
        return textColorFragmentLazy.value
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and other request codes are ignored, and a null parsed text also
        // changes nothing.
        if (requestCode == REQUEST_FOR_RESULT && resultCode == Activity.RESULT_OK) {

            val text = DeTextInputActivity.parseResult(data)
            if (text != null) {
                // A new text always starts black on white here, whatever the pickers show; the
                // picker colours are only used below to refresh the child.
                if (isAddingText)
                    callback?.onTextAdd(
                        text,
                        Color.BLACK,
                        Color.WHITE
                    )
                else
                    callback?.onTextChanged(text)

                // Runs for both add and edit, so the child shows the returned text with the
                // colours the pickers currently hold.
                getTextColorFragment().setTextAndColors(
                    text,
                    requireView().findViewById<DeColorPickerView>(R.id.textColorPickerView).selectedColor,
                    requireView().findViewById<DeColorPickerView>(R.id.bgColorPickerView).selectedColor,
                )
            }
        }
    }

    fun editText(text: String?) {
        // Clearing the flag makes the returned text replace the current item through
        // onTextChanged.
        isAddingText = false
        DeTextInputActivity.startForResult(this, text, -1, REQUEST_FOR_RESULT)
    }

    fun showAddTextLayout() {
        // requireView throws if this is called before the view exists or after it is destroyed.
        requireView().findViewById<FrameLayout>(R.id.addTextLayout).visibility = View.VISIBLE
    }

    fun hideAddTextLayout() {
        requireView().findViewById<FrameLayout>(R.id.addTextLayout).visibility = View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parentFragment = parentFragment
        // The parent fragment takes precedence over the activity when both implement TextCallback.
        callback = if (parentFragment is TextCallback) {
            parentFragment
        } else if (context is TextCallback) {
            context
        } else {
            // Failing on attach lets the rest of the class assume a callback exists until
            // onDetach.
            throw RuntimeException(
                parentFragment.toString() + " or " + context.toString()
                        + " must implementation " + TextCallback::class.java.name
            )
        }
    }
}
