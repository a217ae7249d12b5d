/*
 * Pairs a long state value with an integer tips value as one immutable result.
 */
package com.bi.minivideo.main.camera.edit.viewmodel

data class ActionResult (val state: Long, val tips: Int)
