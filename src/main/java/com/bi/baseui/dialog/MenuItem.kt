/*
 * Mutable data holder pairing a display text with a numeric id.
 */
package com.bi.baseui.dialog

data class MenuItem(var text: CharSequence, var id: Long)
