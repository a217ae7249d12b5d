/*
 * Shows a full-width text-entry dialog and reports typing, confirmation, cancellation and keyboard
 * dismissal to one DialogListener. The constructor sets up the window before the content view,
 * then bindViews wires the field's filters, text watcher and editor action, and the two image
 * buttons. show() applies hintText and initialText, opens the soft keyboard after a short delay,
 * and cancels the dialog when a layout change shows the keyboard was hidden. Confirm and cancel
 * both hide the keyboard first, and hideIme's callback then clears listener, so the listener
 * receives nothing after that.
 */
package com.bi.minivideo.main.camera.component

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bi.minivideo.main.R
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.ui.utils.DimensUtils
import com.yy.mobile.util.ImeUtil
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.util.regex.Pattern

class InputTextDialog(context: Context) : Dialog(context, R.style.bottomDialog) {

    private val TAG = "InputTextDialog"
    val rootView by lazy {  inflate() }
    /**
     * Minimum change in root height, 100dp in pixels, that counts as the keyboard opening or
     * closing; smaller layout changes are ignored.
     */
    val keyboardThreshold  = DimensUtils.dip2pixel(context, 100f)

    private lateinit var inputText: EditText
    private lateinit var btnCancel: ImageView
    private lateinit var btnConfirm: ImageView

    var listener: DialogListener? = null

    var filterPattern: Pattern? = null
    /**
     * Last measured root height, updated on every global layout pass; 0 means nothing has been
     * measured yet, so the first pass only records a height.
     */
    var keyboardHeight = 0

    var initialText = ""
    var hintText = ""

    init {
        // The window feature must be requested before setContentView, so configureWindow has to
        // run first.
        configureWindow()
        setContentView(rootView)
        bindViews(rootView)
    }

    override fun show() {
        super.show()
        inputText.hint = hintText
        inputText.setText(initialText)

        // Puts the cursor after the preset text.
        inputText.setSelection(inputText.text.length)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // Asks for the keyboard 100 ms later, once the dialog has been shown.
        inputText.postDelayed({
            ImeUtil.showIME(context, inputText, InputMethodManager.SHOW_IMPLICIT)
        }, 100)

        // a large change of the root height means the soft keyboard was shown or hidden
        inputText.viewTreeObserver.addOnGlobalLayoutListener {
            val newHeight = rootView.measuredHeight
            // Example: with a threshold of 300 px, a root height going from 1200 to 1900 px counts
            // as the keyboard hiding and cancels the dialog, while 1900 to 1200 px is only logged.
            if (keyboardHeight > 0 && Math.abs(newHeight - keyboardHeight) > keyboardThreshold) {
                if (newHeight > keyboardHeight) {
                    MLog.info(TAG, "KeyBoard Hidden")
                    cancel()
                } else {
                    MLog.info(TAG, "KeyBoard Show")
                }
            }
            keyboardHeight = newHeight
        }
    }

    /**
     * Reached from the cancel button, a touch outside, the back key and the keyboard-hidden check;
     * onCancel runs before hideIme's posted callback clears the listener.
     */
    override fun cancel() {
        hideIme()
        listener?.onCancel()
        super.cancel()
    }

    private fun configureWindow() {
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setWindowAnimations(R.style.input_dialog_animation)
    }

    private fun bindViews(view: View) {
        inputText = view.findViewById(R.id.input_text)
        btnCancel = view.findViewById(R.id.img_cancel)
        btnConfirm = view.findViewById(R.id.img_confirm)

        setCanceledOnTouchOutside(true)

        inputText.isFocusableInTouchMode = true
        inputText.isFocusable = true
        inputText.setImeActionLabel(context.getString(R.string.done), EditorInfo.IME_ACTION_DONE)

        // Done confirms only when the text has non-whitespace characters; otherwise the action is
        // not consumed and falls through to default handling.
        inputText.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val text = inputText.text
                if (!TextUtils.isEmpty(text.trim())) {
                    doConfirm()
                    return@setOnEditorActionListener true
                }
            }
            false
        }

        // keeps only the parts of the input that match filterPattern
        val filter = InputFilter { source, _, _, _, _, _ ->
            val pattern = filterPattern ?: return@InputFilter null
            // With no filterPattern set, input passes unchanged. Otherwise only the concatenated
            // matches are inserted, and null means every character matched. Example: with pattern
            // [a-z]+ and source "ab1c", "abc" is inserted.
            val sb = StringBuilder()
            val matcher = pattern.matcher(source.toString())
            while (matcher.find()) {
                sb.append(matcher.group())
            }
            MLog.info(TAG, "InputFilter: $source -> $sb ")
            if (sb.length == source?.length) null else sb.toString()
        }
        val lengthFilter = InputFilter.LengthFilter(50)

        // Filters run in array order, so the 50-character limit applies to text that the pattern
        // filter has already cut down.
        inputText.filters = arrayOf(filter, lengthFilter)

        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateConfirmButton()
                // An empty field is reported as a single space rather than an empty string.
                val value = inputText.text.toString().takeIf { it.isNotEmpty() } ?: " "
                listener?.onTextChanged(value)
            }

        })

        btnConfirm.setOnClickListener {
            doConfirm()
        }

        btnCancel.setOnClickListener {
            cancel()
        }
    }

    /**
     * Passes the full untrimmed text, then dismisses without going through cancel(), so onCancel
     * is not called on this path.
     */
    private fun doConfirm() {
        hideIme()
        listener?.onConfirm(inputText.text.toString())
        dismiss()
    }

    private fun updateConfirmButton() {
        // Confirm is enabled only for text with non-whitespace characters; the enabled state and
        // icon are only changed when validity flips.
        val valid = inputText.text?.trim()?.isNotEmpty() ?: false
        if (btnConfirm.isEnabled != valid) {
            btnConfirm.isEnabled = valid
            if (valid) {
                btnConfirm.setImageResource(R.drawable.edit_ico_done)
            } else {
                btnConfirm.setImageResource(R.drawable.edit_ico_done_disable)
            }
        }
    }

    private fun hideIme() {
        // The active-keyboard check is only logged; the hide request is sent either way.
        val baseConfig = BasicConfig.getInstance()
        val isImeActive = ImeUtil.isImeActive(baseConfig.appContext)
        MLog.info(TAG, "check Ime active $isImeActive")

        // The receiver has no handler, so the result may arrive off the main thread and is posted
        // there before listener is touched. onImeDismiss fires only for RESULT_HIDDEN, but
        // listener is cleared for any result.
        ImeUtil.hideIME(context, inputText, object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                MLog.info(TAG, "onHideImeResult $resultCode $resultData")
                YYTaskExecutor.postToMainThread {
                    if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                        listener?.onImeDismiss()
                    }
                    listener = null
                }
            }

        })
    }

    private fun inflate(): View {
        return View.inflate(context, R.layout.dialog_lua_input_text, null)
    }

    /**
     * onTextChanged fires after every edit, onConfirm with the untrimmed text, and onImeDismiss
     * only after a hide request that actually closed the keyboard.
     */
    interface DialogListener {

        fun onTextChanged(text: String)

        fun onConfirm(text: String)

        fun onCancel()

        fun onImeDismiss()

    }
}
