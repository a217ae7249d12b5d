/*
 * Holds the output image path and an optional source path, Serializable so it can travel as an
 * Intent extra.
 */
package com.dralavo.davinci

import java.io.Serializable

data class DavinciResult(
        val resultPath: String,
        val srcPath: String?
) : Serializable
