/*
 * Declares a throwable that carries an integer code and a text content.
 */
package com.dralavo.davinci.editor.module.exception

class DeException(
    val code: Int,
    val content: String
) : Throwable()
