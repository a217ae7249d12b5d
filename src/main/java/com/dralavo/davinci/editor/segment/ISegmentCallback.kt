package com.dralavo.davinci.editor.segment

/**
 * What the mask editing view tells its tool bar: whether a stroke can be undone or redone now.
 */
interface ISegmentCallback {
    fun notifyCanUndoRedoStateChanged(canUndo: Boolean, canRedo: Boolean)
}
