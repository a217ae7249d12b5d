/*
 * Declares an empty class with no members or behaviour.
 */
package com.bi.baseui.dialog

class DialogPlaceholder
