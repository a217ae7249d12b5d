package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R

/**
 * Full-screen text entry for the editor's text boxes. It opens with the text given, the keyboard
 * up, and returns RESULT_OK with the text typed (read with [parseResult]) when the user confirms.
 */
class DeTextInputActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_TEXT = "extra_text"
        private const val EXTRA_MAX_LENGTH = "extra_max_length"

        /**
         * Opens the entry from [fragment] with [text]; [maxLength] limits the length (-1: no limit).
         * The result comes to the fragment's onActivityResult under [requestCode].
         */
        @JvmStatic
        fun startForResult(fragment: Fragment, text: String?, maxLength: Int, requestCode: Int) {
            val context = fragment.context ?: return
            val intent = Intent(context, DeTextInputActivity::class.java)
            intent.putExtra(EXTRA_TEXT, text ?: "")
            intent.putExtra(EXTRA_MAX_LENGTH, maxLength)
            fragment.startActivityForResult(intent, requestCode)
        }

        /** The text typed, or null for another result. */
        @JvmStatic
        fun parseResult(data: Intent?): String? = data?.getStringExtra(EXTRA_TEXT)
    }

    private val editText: EditText get() = findViewById(R.id.etInput)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.de_activity_text_input)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val maxLength = intent.getIntExtra(EXTRA_MAX_LENGTH, -1)
        if (maxLength > 0) {
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
        if (savedInstanceState == null) {
            val text = intent.getStringExtra(EXTRA_TEXT) ?: ""
            editText.setText(text)
            editText.setSelection(editText.text.length)
        }
        editText.requestFocus()

        findViewById<View>(R.id.btnCancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<View>(R.id.btnDone).setOnClickListener {
            val text = editText.text.toString()
            if (text.isBlank()) {
                // an empty box is not added, the entry just closes
                setResult(Activity.RESULT_CANCELED)
            } else {
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_TEXT, text))
            }
            finish()
        }
    }
}
