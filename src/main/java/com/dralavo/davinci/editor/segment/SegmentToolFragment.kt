/*
 * Holds a segment-editing tool panel with undo and redo buttons, a paint/eraser pair where only
 * one is selected, a seek bar with a text readout, and a header button. User actions go to an
 * ISegmentOperateListener that must be set through setOperateListener before any click. The
 * selected state of the views holds the panel's state: the paint or eraser choice gives
 * getSegmentMode, and the undo/redo flags come from the host through
 * notifyCanUndoRedoStateChanged. That state and the seek bar progress are written to the
 * saved-instance bundle and restored in onViewCreated before the listeners are attached.
 */
package com.dralavo.davinci.editor.segment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dralavo.davinci.R

class SegmentToolFragment : Fragment(), ISegmentCallback {

    interface ISegmentOperateListener {
        fun onUndoClick()

        fun onRedoClick()

        fun onSegmentPaintClick()

        fun onSegmentEraserClick()

        fun onSegmentHeaderClick()

        fun onStopTrackingTouch(progress: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(): SegmentToolFragment = SegmentToolFragment()
    }

    /**
     * This lateinit field must be assigned before any button or seek bar callback fires, because
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var iSegmentOperateListener: ISegmentOperateListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.de_fragment_segment_tool, container, false)

    /**
     * Reads every value from the live widgets, and requireView throws if the fragment has no view
     * when state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val seekBar = requireView().findViewById<SeekBar>(R.id.segmentSeekBar)
        outState.putInt("save_key_seek_bar_num", seekBar.progress)
        outState.putBoolean("save_key_segment_paint_selected", requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected)
        outState.putBoolean("save_key_can_undo", requireView().findViewById<LinearLayout>(R.id.undoBtn).isSelected)
        outState.putBoolean("save_key_can_redo", requireView().findViewById<LinearLayout>(R.id.redoBtn).isSelected)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On first creation paint becomes the default tool, while the eraser and the undo/redo
        // flags keep their layout defaults.
        if (savedInstanceState == null) {
            requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected = true
        } else {
            //SeekBar
            val progress = savedInstanceState.getInt("save_key_seek_bar_num")
            // The seek bar listener is not attached yet, so the readout text is set by hand here
            // to match the restored progress.
            requireView().findViewById<SeekBar>(R.id.segmentSeekBar).progress =progress
            requireView().findViewById<TextView>(R.id.progressTv).text =progress.toString()
            //画笔和橡皮
            if (savedInstanceState.getBoolean("save_key_segment_paint_selected")) {
                requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected = true
                requireView().findViewById<LinearLayout>(R.id.segmentEraser).isSelected =false
            } else {
                requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected = false
                requireView().findViewById<LinearLayout>(R.id.segmentEraser).isSelected = true
            }
            //Undo and Redo
            requireView().findViewById<LinearLayout>(R.id.undoBtn).isSelected =savedInstanceState.getBoolean("save_key_can_undo")
            requireView().findViewById<LinearLayout>(R.id.redoBtn).isSelected =savedInstanceState.getBoolean("save_key_can_redo")

        }
        initListeners()
    }

    /**
     * 给模式数值：画笔为 0，橡皮为 1
     */
    fun getSegmentMode(): Int {
        // Any state where paint is not selected returns 1, even one where neither tool is marked.
        return if (requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected) 0 else 1
    }

    fun setOperateListener(listener: ISegmentOperateListener) {
        iSegmentOperateListener = listener
    }

    private fun initListeners() {

        // Clicks are forwarded whatever the button's selected flag is, so the host decides whether
        // an undo or redo can run.
        requireView().findViewById<LinearLayout>(R.id.undoBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                iSegmentOperateListener.onUndoClick()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.redoBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                iSegmentOperateListener.onRedoClick()
            }
        })
        // Selecting one tool deselects the other, which keeps getSegmentMode and the saved paint
        // flag consistent.
        requireView().findViewById<LinearLayout>(R.id.segmentPaint).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                view.isSelected = true
                requireView().findViewById<LinearLayout>(R.id.segmentEraser).isSelected = false
                iSegmentOperateListener.onSegmentPaintClick()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.segmentEraser).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                requireView().findViewById<LinearLayout>(R.id.segmentPaint).isSelected = false
                view.isSelected = true
                iSegmentOperateListener.onSegmentEraserClick()
            }
        })

        requireView().findViewById<SeekBar>(R.id.segmentSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Every change updates the readout, but only the final value reaches the listener.
                requireView().findViewById<TextView>(R.id.progressTv).text = progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The listener gets the progress once, when the drag ends, not for each step of
                // the drag.
                iSegmentOperateListener.onStopTrackingTouch(seekBar?.progress as Int)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.segmentHeader).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                iSegmentOperateListener.onSegmentHeaderClick()
            }
        })
    }

    override fun notifyCanUndoRedoStateChanged(canUndo: Boolean, canRedo: Boolean) {
        // Each setter runs only when the value differs, so repeated reports with unchanged flags
        // leave the buttons untouched.
        if ((requireView().findViewById<LinearLayout>(R.id.undoBtn).isSelected != canUndo)) {
            requireView().findViewById<LinearLayout>(R.id.undoBtn).isSelected = canUndo
        }
        if ((requireView().findViewById<LinearLayout>(R.id.redoBtn).isSelected != canRedo)) {
            requireView().findViewById<LinearLayout>(R.id.redoBtn).isSelected = canRedo
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
