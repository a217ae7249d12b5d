/*
 * Turns one form input into a camera recorder that fills one video slot per configured camera,
 * keeping parallel video and first-frame lists in step with the selected EffectRecordData.
 * bindData seeds the lists, and createView inflates the layout, which setFragment then needs in
 * order to wire the title, the thumbnail and, for more than one camera, a horizontal thumbnail
 * strip. Every path to recording first goes through the permission request, whose callback
 * launches EffectRecordActivity either for all cameras or for one slot. onActivityResult merges
 * the returned data into the lists, refreshes the views and stores the result via setSelectData.
 */
package com.yy.bi.videoeditor.component

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dralavo.commonutil.util.PrefUtil
import com.yy.bi.videoeditor.R
import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.record.EffectRecordActivity
import com.bi.baseapi.media.EffectRecordData
import com.yy.bi.videoeditor.services.VeServices
import com.yy.framework.util.RequestPermissionHelper
import com.yy.bi.videoeditor.util.VePermissionUtils
import com.yy.bi.videoeditor.widget.RecordPopWindow
import com.yy.bi.videoeditor.widget.TipsPopup

class InputOpenCameraComponent constructor(context: Context, container: ViewGroup, posInFormList: Int) : BaseInputComponent<EffectRecordData>(context, container, posInFormList) {

    private var titleView: TextView? = null
    private var multiCameraStub: ViewStub? = null
    private var multiCameraLayout: View? = null
    private var multiCameraRecycler: RecyclerView? = null
    private var multiCameraAdapter: CameraThumbAdapter? = null
    private var replaceTextView: TextView? = null
    private var chooseView: ImageView? = null
    private var rootView: View? = null
    private val clickListener = ReplaceClickListener()

    private val videoList = ArrayList<String>()
    private val firstFrameList = ArrayList<String>()

    /**
     * Returns the live videoList itself, so callers see later changes and can change it.
     */
    val videoList2: ArrayList<String>
        get() = videoList

    override fun getView(): View? = rootView

    private inner class ReplaceClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // An empty list gives null, which does not equal "", so index 0 is used; a first slot
            // holding "" records all cameras (-1).
            if (!videoList.getOrNull(0).equals("")) {
                requestCameraPermissions(0)
            } else {
                requestCameraPermissions(-1)
            }
        }
    }

    private fun requestCameraPermissions(index: Int){
        // All four permissions must be granted before the camera opens; the index travels inside
        // the callback until then.
        val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        VePermissionUtils.permission(true, *perms).callback(PermissionCallback(perms, this, index)).request()
    }
    private class PermissionCallback(private val perms: Array<String>, private val component: InputOpenCameraComponent, private val index: Int) : VePermissionUtils.FullCallback {
        override fun onDenied(permissionsDeniedForever: List<String>?, permissionsDenied: List<String>?) {
            // A null denied list is treated as a denial, so the settings dialog still appears.
            if (permissionsDenied == null || permissionsDenied.isNotEmpty()) {
                RequestPermissionHelper(component.fragment).showManualSettingsDialog()
            }
        }

        override fun onGranted(permissionsGranted: List<String>?) {
            // Counts must match exactly: with 4 requested and 3 granted, or a null list that
            // counts as 0, the settings dialog is shown instead.
            if (perms.size == permissionsGranted?.size ?: 0) {
                component.launchCamera(index)
            } else {
                RequestPermissionHelper(component.fragment).showManualSettingsDialog()
            }
        }
    }

    // index -1 records every camera, otherwise only the camera at index is recorded again
    private fun launchCamera(index: Int){
        // The full run passes the current selection, which may be null, so the recorder can
        // continue from it.
        if (index == -1){
            val recordData = inputBean.selectData as? EffectRecordData
            EffectRecordActivity.startForResult(fragment, pickCode.toInt(), this.inputResourcePath, inputBean, recordData, "4")
        } else {
            // A one-slot record: replaceIndex tells onActivityResult which slot of the old
            // selection to overwrite.
            val recordData = EffectRecordData()
            recordData.index = 0
            recordData.state = 0
            recordData.replaceIndex = index
            recordData.durationList = FloatArray(1)
            recordData.videoList = ArrayList()
            recordData.shadowList = ArrayList()
            recordData.firstFrameList = ArrayList()
            val selectData = inputBean.selectData as? EffectRecordData
            // Takes the shadow one position before the slot, e.g. index 2 copies shadowList[1]; a
            // missing entry leaves shadowList empty.
            selectData?.shadowList?.getOrNull(index - 1)?.let {
                recordData.shadowList?.add(it)
            }
            val recordList = ArrayList<InputBean.CameraInfo>()
            // multiCameraInfo is replaced on the clone rather than on inputBean, so the recorder
            // sees only the chosen camera, with its shadow turned off.
            val clas = inputBean.clone()
            val camera = clas.multiCameraInfo[index]
            camera.enableShadow = false
            recordList.add(camera)
            clas.multiCameraInfo = recordList
            EffectRecordActivity.startForResult(fragment, pickCode.toInt(), this.inputResourcePath, clas, recordData, "4")
        }
    }

    override fun setFragment(fragment: Fragment) {
        super.setFragment(fragment)
        // rootView must already exist from createView; otherwise every lookup here yields null and
        // nothing is wired.
        titleView = rootView?.findViewById(R.id.title_tv)
        val title = inputBean.title
        // A title such as "Shoot %d clips" with three entries in multiPath becomes "Shoot 3
        // clips".
        titleView?.text = if (title.contains("%d")) {
            String.format(title, inputBean.multiPath.size)
        } else {
            inputBean.title
        }
        chooseView = rootView?.findViewById(R.id.choose_tv)
        chooseView?.setOnClickListener(clickListener)
        titleView?.setOnClickListener(clickListener)
        chooseView?.let {
            // The check is on the last entry but the image comes from the first, so a list like
            // ["", "f.jpg"] loads an empty path.
            if (firstFrameList.isNotEmpty() && firstFrameList.last().isNotEmpty()) {
                Glide.with(fragment.requireContext()).load(firstFrameList[0])
                        .centerCrop()
                        .into(it)

            }
        }

        if ((inputBean.multiCameraInfo?.size ?: 0) > 1) {
            // ViewStub.inflate works once per stub, so this branch relies on setFragment being
            // called only once.
            multiCameraLayout = multiCameraStub?.inflate()
            replaceTextView =
                multiCameraLayout?.findViewById(R.id.take_video_replace_text)
            val title = this.inputBean.title
            replaceTextView?.text = if (title.contains("%d")) {
                String.format(title, inputBean.multiPath.size)
            } else {
                this.inputBean.title
            }
            multiCameraRecycler =
                multiCameraLayout?.findViewById(R.id.multi_camera_recyclerview)
            multiCameraRecycler?.apply {
                val layoutManager =
                    LinearLayoutManager(fragment.context, RecyclerView.HORIZONTAL, false)
                this.layoutManager = layoutManager
                // The adapter is given firstFrameList itself rather than a copy; onActivityResult
                // updates the strip by changing that list and then calling notifyDataSetChanged.
                multiCameraAdapter = CameraThumbAdapter(fragment.context, firstFrameList)
                multiCameraAdapter?.setOnItemClickListener(
                    CameraItemClickListener(this, this@InputOpenCameraComponent, fragment)
                )
                adapter = multiCameraAdapter
            }
            // The strip stays hidden until there is a recorded selection.
            multiCameraLayout?.visibility = View.GONE
        }
        // A missing camera list defaults to 1 here, which also fails the > 1 test, so both checks
        // agree on null.
        if ((this.inputBean.selectData is EffectRecordData) && (inputBean.multiCameraInfo?.size ?: 1) > 1) {
            multiCameraLayout?.visibility = View.VISIBLE
            titleView?.visibility = View.GONE
            chooseView?.visibility = View.GONE
        }
    }

    private class CameraItemClickListener(private val recycler: RecyclerView, private val component: InputOpenCameraComponent, fragment: Fragment) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
            // A null clicked view throws at once; the popup is anchored to the tapped thumbnail.
            val pop: RecordPopWindow =
                RecordPopWindow(recycler.context, view ?: throw NullPointerException())
            pop.setOnRecordPopWindowClickListener(object : RecordPopWindow.OnRecordPopWindowClickListener {
                override fun onReplaceClick() {
                    // The adapter position doubles as the camera index, so replacing re-records
                    // just that camera.
                    component.requestCameraPermissions(position)
                }
            })
        }
    }


    override fun bindData(inputBean: InputBean) {
        titleView?.text = inputBean.title
        // Any non-null selectData is cast to EffectRecordData; another type throws
        // ClassCastException.
        if (inputBean.selectData != null) {
            val selectList =
                (inputBean.selectData as EffectRecordData).firstFrameList
            // Null lists leave the current contents in place instead of clearing them.
            if (selectList != null) {
                firstFrameList.clear()
                firstFrameList.addAll(selectList)
            }
            val videoSelectList =
                (inputBean.selectData as EffectRecordData).videoList
            if (videoSelectList != null) {
                videoList.clear()
                videoList.addAll(videoSelectList)
            }
        } else {
            // one empty slot per camera
            if (inputBean.multiCameraInfo != null){
                // Slots are appended without clearing first, so each call adds another "" per
                // camera.
                for (data in inputBean.multiCameraInfo){
                    videoList.add("")
                    firstFrameList.add("")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // cropCode is claimed here but never handled below, so it falls through to false.
        if (requestCode != pickCode.toInt() && requestCode != cropCode.toInt()) {
            return false
        }
        if (requestCode == pickCode.toInt() && resultCode == Activity.RESULT_OK) {
            // A null intent or missing extra makes this cast throw rather than return.
            var returnData = data?.extras?.getSerializable("recode_data") as EffectRecordData
            // Merges a single re-recorded slot into the previous selection, which must be an
            // EffectRecordData. For example, with replaceIndex 1, old videoList ["a","b","c"] and
            // returned ["b2"], the result is ["a","b2","c"]; slots the old lists lack are skipped.
            if (returnData.replaceIndex != -1){
                val indx = returnData.replaceIndex
                val oldData = (inputBean.selectData as EffectRecordData)
                if (oldData.durationList?.getOrNull(indx) != null){
                    oldData.durationList?.set(indx,returnData.durationList?.lastOrNull()?:0f)
                }
                if (oldData.shadowList?.getOrNull(indx) != null){
                    oldData.shadowList?.set(indx,returnData.shadowList?.lastOrNull()?:"")
                }
                if (oldData.videoList?.getOrNull(indx) != null){
                    oldData.videoList?.set(indx,returnData.videoList?.lastOrNull()?:"")
                }
                if (oldData.firstFrameList?.getOrNull(indx) != null){
                    oldData.firstFrameList?.set(indx,returnData.firstFrameList?.lastOrNull()?:"")
                }
                returnData = oldData
            }

            // The lists are cleared and refilled in place so the adapter, which holds
            // firstFrameList, sees the new frames.
            videoList.clear()
            returnData.videoList?.let { videoList.addAll(it) }
            firstFrameList.clear()
            returnData.firstFrameList?.let { firstFrameList.addAll(it) }
            if (multiCameraAdapter != null) {
                titleView?.visibility = View.GONE
                chooseView?.visibility = View.GONE
                multiCameraLayout?.visibility = View.VISIBLE
                multiCameraAdapter?.notifyDataSetChanged()

                // The replace tip is shown once per install: the preference flag is set right
                // after the first display.
                var hasShowCamera = PrefUtil.getBoolean("share_pre_video_replace_tips", false)
                multiCameraLayout?.let {
                    if (!hasShowCamera) {
                        val tips = TipsPopup(fragment.requireContext())
                        tips.showTips(it, appContext.getString(R.string.video_editor_shooting_photo_replace_tips))
                        PrefUtil.putBoolean("share_pre_video_replace_tips", true)
                    }
                }
            } else {
                // In single-camera mode only the first frame is shown, on the choose button.
                chooseView?.let {
                    Glide.with(fragment)
                            .load(returnData.firstFrameList?.getOrNull(0))
                            .centerCrop()
                            .into(it)
                }
            }

            // 重置数据
            setSelectData(returnData)
            // Runs only after setSelectData has stored the merged result.
            stopHandle()
            return true
        }
        return false
    }

    override fun bindListeners(context: Context) {

    }

    override fun createView(context: Context, container: ViewGroup) {
        inflateLayout(context, container)
    }

    override fun validate(showTips: Boolean): Boolean {
        // Any empty slot fails validation unless the input ignores validity; an empty videoList
        // passes.
        var hasEmpty = false;
        for (video in videoList){
            if (video.isEmpty()){
                hasEmpty = true
            }
        }
        if ((hasEmpty) && !inputBean.ignoreValid) {
            // The toast is optional, but the result is false either way.
            if (inputBean != null && showTips) {
                VeServices.getInstance().getToastSrv().showToast(inputBean.tips)
            }
            return false
        }
        return true
    }

    fun inflateLayout(context: Context, container: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_editor_input_open_camera, container, false)
        // Only the stub is looked up here; its contents are inflated later in setFragment.
        multiCameraStub = rootView?.findViewById(R.id.multi_camera_layout)
    }

    private class CameraThumbAdapter constructor(private val context: Context?, data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.video_editor_item_multi_camera, data) {
        override fun convert(helper: BaseViewHolder, item: String?) {
            helper.getView<ImageView>(R.id.img_multi_camera)?.apply {
                // Empty slots skip loading, so the view keeps whatever image it already shows;
                // placeholder and error share the camera background.
                if (!item.equals("") && context != null){
                    Glide.with(this).load(item).placeholder(R.drawable.video_editor_bg_open_camera).error(R.drawable.video_editor_bg_open_camera).into(this)
                }
            }
        }
    }
}
