package com.bi.minivideo.main.camera.edit.viewmodel

/**
 * Where the export of the edited video is: 3 running, 2 made, 1 failed.
 */
class ExportState(val state: Int) {
    override fun toString(): String = "ExportState($state)"
}
