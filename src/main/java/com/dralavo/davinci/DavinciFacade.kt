/*
 * Starts the Davinci editor after checking a DavinciOption and installing it in
 * DavinciComponents.Provider. It also reads the editor's output back from a result Intent.
 * Validation runs first, so a missing segmentClass or imagePicker throws before the provider's
 * option is replaced.
 */
package com.dralavo.davinci

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.editor.DavinciEditorActivity

class DavinciFacade {

    companion object {
        @JvmStatic
        fun start(context: Context, option: DavinciOption) {
            validateOption(option)
            DavinciComponents.Provider.reset(option)
            DavinciEditorActivity.launch(context)
        }

        @JvmStatic
        fun startEditor(activity: Activity, inputImage: String, option: DavinciOption) {
            validateOption(option)
            DavinciComponents.Provider.reset(option)
            // The result comes back through onActivityResult with request code 8375; pass that
            // Intent to parseResult.
            DavinciEditorActivity.launchForResult(activity, inputImage, true, 8375)
        }

        fun parseResult(intent: Intent?): DavinciResult? {
            return intent?.getSerializableExtra("extra_output_result") as? DavinciResult
        }

        private fun validateOption(option: DavinciOption) {
            if (option.segmentClass == null) {
                throw NullPointerException("DavinciOption.segmentClass can not be null!")
            }
            if (option.imagePicker == null) {
                throw NullPointerException("DavinciOption.imagePicker can not be null!")
            }
        }
    }
}
