/*
 * Frame span for CaptureButton.playRange, given as its first frame index and its frame count.
 */
package com.bi.minivideo.main.camera.record.capturebutton

class DrawRange(val start: Int, val length: Int)
