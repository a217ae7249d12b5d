/*
 * Hosts the camera screen of an open_camera input and hands the recording back to the caller.
 * start and startForResult pack the InputBean, the resource path and, optionally, an earlier
 * recording and a caller tag into the intent. onCreate seeds EffectRecordModel only on first
 * creation and attaches EffectRecordFragment, or finds that fragment again after recreation.
 * onRecordFinished steps model.index through the cameras and, after the last one, sets
 * model.toRecordData() as the result, which parseResult reads back.
 */
package com.yy.bi.videoeditor.record

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bi.baseapi.media.EffectRecordData
import com.yy.bi.videoeditor.pojo.InputBean

/**
 * The camera screen of an open_camera input: hosts EffectRecordFragment, records one shot per
 * camera of the input in turn, and returns the recording as extra "recode_data".
 */
class EffectRecordActivity : FragmentActivity(), EffectRecordFragment.EffectRecordListener {

    /**
     * Obtained through ViewModelProvider, so its index and input outlive a recreation of the
     * activity.
     */
    private lateinit var model: EffectRecordModel
    private var recordFragment: EffectRecordFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this).get(EffectRecordModel::class.java)
        // The "as?" casts turn a missing or wrong-typed extra into null. Without an InputBean the
        // screen closes with no result set, so parseResult gives the caller null.
        val inputBean = intent.getSerializableExtra(KEY_INPUT_BEAN) as? InputBean
        val recordData = intent.getSerializableExtra(KEY_RECORD_DATA) as? EffectRecordData
        if (inputBean == null) {
            finish()
            return
        }
        // Seeding happens only on first creation, because doing it again after recreation would
        // reset model.index to 0 in the middle of a sequence.
        if (savedInstanceState == null) {
            model.inputBean = inputBean
            // camera effects are resolved against the template directory
            model.backgroundMusicPath = intent.getStringExtra(KEY_RESOURCE_PATH)
            // IDLE_INDEX means no camera is being retaken, and in that case no replace index or
            // shadows are set.
            if (recordData != null && recordData.replaceIndex != EffectRecordData.IDLE_INDEX) {
                // one camera is taken again: show the shot before it as the shadow
                model.setReplaceIndex(recordData.replaceIndex)
                recordData.shadowList?.forEach { model.appendShadow(it) }
            }
            model.index = 0
            recordFragment = EffectRecordFragment().also {
                // commitNow attaches the fragment at once, before the owner tag and listener below
                // are handed to it.
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, it, FRAGMENT_TAG)
                    .commitNow()
            }
        } else {
            // After recreation the fragment is looked up by tag, and the owner tag and listener
            // are set on it again below.
            recordFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? EffectRecordFragment
        }
        recordFragment?.setOwnerTag(intent.getStringExtra(KEY_FROM) ?: "")
        recordFragment?.setRecordListener(this)
    }

    /**
     * A shot is done: go on with the next camera, or return the recording after the last one.
     */
    override fun onRecordFinished(requestId: Int, outputPath: String?) {
        // A null camera list counts as one camera. With 3 cameras, index 0 and 1 advance; at index
        // 2 the check 3 < 3 fails, so the recording is returned.
        val cameras = model.inputBean?.multiCameraInfo?.size ?: 1
        if (model.index + 1 < cameras) {
            model.index = model.index + 1
            model.recordState.value = RecordState.NONE
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra(KEY_RESULT, model.toRecordData()))
            finish()
        }
    }

    override fun onBackPressed() {
        // The fragment gets the back press first, and the activity closes only if the fragment
        // does not return true or there is no fragment.
        if (recordFragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    companion object {
        private const val KEY_INPUT_BEAN = "key_input_bean"
        private const val KEY_RESOURCE_PATH = "key_resource_path"
        private const val KEY_RECORD_DATA = "key_record_data"
        private const val KEY_FROM = "key_from"
        private const val KEY_RESULT = "recode_data"
        private const val FRAGMENT_TAG = "effect_record_fragment"

        @JvmStatic
        fun start(activity: Activity, requestCode: Int, inputBean: InputBean, resourcePath: String?) {
            val intent = Intent(activity, EffectRecordActivity::class.java)
                .putExtra(KEY_INPUT_BEAN, inputBean)
                .putExtra(KEY_RESOURCE_PATH, resourcePath)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startForResult(fragment: Fragment, requestCode: Int, resourcePath: String?, inputBean: InputBean,
                           recordData: EffectRecordData?, from: String) {
            val intent = Intent(fragment.requireContext(), EffectRecordActivity::class.java)
                .putExtra(KEY_INPUT_BEAN, inputBean)
                .putExtra(KEY_RESOURCE_PATH, resourcePath)
                .putExtra(KEY_RECORD_DATA, recordData)
                .putExtra(KEY_FROM, from)
            fragment.startActivityForResult(intent, requestCode)
        }

        /** The recording, or null when the screen was left without one. */
        @JvmStatic
        fun parseResult(resultCode: Int, data: Intent?): EffectRecordData? {
            // Any code other than RESULT_OK gives null, including leaving with back.
            if (resultCode != Activity.RESULT_OK) {
                return null
            }
            return data?.getSerializableExtra(KEY_RESULT) as? EffectRecordData
        }
    }
}
