/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, passing the dialog and the
 * pressed-button index through unchanged.
 */
package com.dralavo.davinci

import android.content.DialogInterface

class FunctionClickListener(private val function: ((di: DialogInterface, which: Int) -> Unit)) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        function.invoke(dialog, which)
    }
}
