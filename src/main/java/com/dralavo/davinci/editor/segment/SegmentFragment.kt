/*
 * Drives a cut-out editing screen: the user picks up to ten images, each gets an automatically
 * generated mask that can be corrected with a brush, and the masked result is handed back to the
 * hosting editor activity. The activity-scoped SegmentViewModel holds the item list and the
 * current selection, and observers on its LiveData feed the horizontal adapter and reload the
 * MaskEditImageView whenever the selection changes. Picker results arrive in onActivityResult and
 * go to onAddOrReplaceSegmentItem, which copies the image into the segment cache, selects it and
 * starts mask generation. A successful mask is loaded by displayItem and exported at once, while
 * the child SegmentToolFragment forwards brush, eraser, undo/redo and head-mask actions through
 * the listener interface.
 */
package com.dralavo.davinci.editor.segment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.DavinciComponents
import com.dralavo.davinci.editor.DavinciEditorActivity
import com.dralavo.davinci.editor.DeBaseFragment
import com.dralavo.davinci.entity.EditorItem
import com.dralavo.davinci.util.BitmapHelper
import com.dralavo.davinci.util.DavinciCachePaths
import com.dralavo.davinci.util.DavinciLog
import com.dralavo.davinci.util.StatisticUtils
import com.dralavo.davinci.widget.MaskEditImageView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SegmentFragment : DeBaseFragment(), SegmentToolFragment.ISegmentOperateListener {

    companion object {
        @JvmStatic
        fun newInstance(): SegmentFragment {
            return SegmentFragment()
        }
    }

    /**
     * Set in onAttach; the lazy adapter and the mask decoding both read it, so they must not run
     * before the fragment is attached.
     */
    private lateinit var appContext: Context

    /**
     * Stays null until showGuideView inflates the stub; the confirm button hides it.
     */
    private var guideView: View? = null

    /**
     * Scoped to the activity, so the item list and selection are shared with the activity and
     * outlive this fragment's view.
     */
    private val viewModel: SegmentViewModel by activityViewModels()

    private val adapter: SegmentAdapter by lazy { SegmentAdapter(appContext) }

    private val segmentToolFragment: SegmentToolFragment by lazy { SegmentToolFragment() }

    /**
     * These getters call findViewById on every access and go through requireView, which throws if
     * the view has not been created yet or has already been destroyed.
     */
    private val closeSegmentIv: ImageView get() = requireView().findViewById(R.id.closeSegmentIv)
    private val confirmSegmentIv: ImageView get() = requireView().findViewById(R.id.confirmSegmentIv)
    private val replaceSegmentBtn: View get() = requireView().findViewById(R.id.replaceSegmentBtn)
    private val gestureImageView: MaskEditImageView get() = requireView().findViewById(R.id.gestureImageView)
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context.applicationContext
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_segment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        initListener()
    }

    private fun initListener() {
        closeSegmentIv.setOnClickListener {
            discardChanges()
        }
        confirmSegmentIv.setOnClickListener {
            guideView?.isVisible = false
            viewModel.currentSelectedItem?.let {
                // Confirm exports with cutting type 1, the same type used after automatic masks;
                // type 2 is only used after head-mask generation.
                exportResult(it, 1)
                StatisticUtils.onEvent("DavinciSegmentExportClick")
            }
        }
        replaceSegmentBtn.setOnClickListener {
            // Remembers which item to replace so that the 1003 branch of onActivityResult can find
            // it after the picker returns.
            viewModel.selectedItem = viewModel.currentSelectedItem
            startPicker(1003)
            StatisticUtils.onEvent("DavinciSegmentReplaceBtnClick")
        }

        adapter.onItemClickListener = object : SegmentAdapter.OnItemClickListener {
            override fun onClick(item: EditorItem, position: Int) {
                viewModel.updateSelectedItem(item)
            }
        }

        // Works on a copy so the placeholder tile never enters the view model's list: 3 real items
        // give 4 cells, while 10 real items give exactly 10 cells and no add tile. A null or empty
        // list sends the user back to the editor.
        viewModel.segmentItemsLiveData.observe(viewLifecycleOwner, Observer {
            val list = ArrayList<EditorItem>()
            it?.let {
                list.addAll(it)
            }
            if (list.size < 10) {
                list.add(EditorItem.ADD_ITEM)
            }

            adapter.submitList(list)

            if (it.isNullOrEmpty()) {
                //此时没有素材啦
                discardChanges()
            }
        })
        // Reloads the image view for the newly selected item. An existing mask file is decoded and
        // reused; otherwise a new mask is generated asynchronously after the base image is shown.
        // An item without a readable image file only clears the view.
        viewModel.selectedItemLiveData.observe(viewLifecycleOwner, Observer {
            adapter.selectedItem = it
            //如果原来有抠图，则先读取，否则重新生成
            val path = it?.imagePath
            if (it != null && path != null && File(path).exists()) {
                gestureImageView.clearMask()
                gestureImageView.setImageURI(Uri.fromFile(File(it.imagePath)))
                gestureImageView.resetView()
                //处理原有的抠图数据
                val maskPath = it.maskPath
                if (maskPath != null && File(maskPath).exists()) {
                    val bitmap = BitmapHelper.decodeFile(
                        appContext,
                        it.maskPath
                    )
                    gestureImageView.setMaskBitmap(bitmap)
                } else {
                    //生成抠图数据
                    identifySegment(it)
                }
                showBaseImage(it)
                // Restores the tool's current mode; mode 1 gives the same mask mode that the
                // eraser button sets.
                gestureImageView.setMaskMode(segmentToolFragment.getSegmentMode() == 1)
            } else {
                gestureImageView.clearMask()
                gestureImageView.setImageBitmap(null)
            }
        })

        // Two-way wiring: the tool fragment reports button clicks here, and the image view reports
        // its own events to the tool fragment.
        segmentToolFragment.setOperateListener(this)
        gestureImageView.setICallback(segmentToolFragment)
    }

    private fun setupViews() {
        // State loss is allowed, so the tool fragment is attached even if the transaction runs
        // after state has been saved.
        childFragmentManager.beginTransaction()
            .replace(R.id.editToolLayout, segmentToolFragment, "segment_tool_frag_tag")
            .commitAllowingStateLoss()
        gestureImageView.setZoomViewShape(0)

        recyclerView.layoutManager = LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    /**
     * Codes 1001 and 1002 add a new item, and a cancelled pick returns to the editor. Code 1003
     * replaces the remembered item; a cancelled replace does nothing and leaves selectedItem set.
     * Nothing happens at all when no image picker is provided.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1001, 1002 -> {
                DavinciComponents.Provider.provideImagePicker()?.let { picker ->
                    val paths = picker.parseImagePickerResult(
                        requestCode,
                        resultCode,
                        data
                    )
                    val flag = if (paths != null)
                        "1" else "0"
                    if (paths != null) {
                        onAddOrReplaceSegmentItem(paths, null)
                    } else {
                        discardChanges()
                    }
                    // key1 records which entry point opened the picker (1001 gives "1", 1002 gives
                    // "2"), and key2 records whether a path came back.
                    val key1 = if (requestCode == 1001)
                        "1" else "2"
                    val statisticParams = HashMap<String, String>()
                    statisticParams["key1"] = key1
                    statisticParams["key2"] = flag
                    StatisticUtils.onEvent("DavinciLocalCutClick", statisticParams)
                }
            }
            1003 -> {
                val paths = DavinciComponents.Provider.provideImagePicker()?.parseImagePickerResult(
                    requestCode,
                    resultCode,
                    data
                )

                if (paths != null) {
                    onAddOrReplaceSegmentItem(paths, viewModel.selectedItem)
                    viewModel.selectedItem = null
                }
            }
        }
    }

    /**
     * Clearing the changed flag here makes canLeaveThisPage return true afterwards.
     */
    private fun discardChanges() {
        (activity as? DavinciEditorActivity)?.showEditor()
        gestureImageView.setHasChanged(false)
        refreshImage()
    }

    private fun refreshImage() {
        viewModel.currentSelectedItem?.let {
            gestureImageView?.setBaseImage(it.imagePath)
        }
    }

    override fun onStopTrackingTouch(progress: Int) {
        gestureImageView.setMaskPaintWidth(progress)
    }

    override fun onSegmentEraserClick() {
        gestureImageView.setMaskMode(true)
    }

    override fun onSegmentPaintClick() {
        gestureImageView.setMaskMode(false)
    }

    /**
     * Head-mask generation for the current item. Result 0 means success; the mask is only applied
     * if the same item is still selected, because the user can switch items while generation runs.
     * On success displayItem exports with cutting type 2.
     */
    override fun onSegmentHeaderClick() {
        viewModel.currentSelectedItem?.let { item ->
            val msg = getString(R.string.de_pic_identifying)
            showProgressDialog(msg, R.drawable.davinci_make_segment_progress)
            StatisticUtils.onEvent("DavinciHeadSegmentClick")
            viewModel.generateHeadMask(item).observe(viewLifecycleOwner, Observer {
                hideProgressDialog()
                if (it != null && it == 0) {
                    if (viewModel.currentSelectedItem == item) {
                        gestureImageView.clearMask()
                        displayItem(item, 2)
                    }
                } else {
                    showMessage(R.string.de_failed_to_generate_mask)
                }
            })
        }
    }

    override fun onUndoClick() {
        gestureImageView.undo()
    }

    override fun onRedoClick() {
        gestureImageView.redo()
    }

    fun showGuideView() {
        view?.findViewById<ViewStub>(R.id.guideViewStub)?.apply {
            // A ViewStub can be inflated only once; after that the stub is replaced in the
            // hierarchy by the inflated view.
            val view = inflate()
            // the guide only consumes clicks
            view.setOnClickListener { }
            guideView = view
        }
    }

    /**
     * Maps the export result code to the user-visible outcome: 0 hands the cut-out path and tag to
     * the activity, and 1, 2 and 3 show their own error messages. Any other code shows nothing.
     * The changed flag is reset in every case.
     */
    private fun onSegmentResult(item: EditorItem, resultCode: Int, cuttingType: Int) {
        if (isDetached) {
            return
        }
        when (resultCode) {
            0 -> {
                (activity as? DavinciEditorActivity)?.apply {
                    if (cuttingType == 2) {
                        StatisticUtils.onEvent("DavinciHeadSegmentSuccess")
                    }
                    StatisticUtils.onEvent("DavinciSegmentAddedEvent")
                    // The non-null assertion relies on exportSegment having filled segmentPath
                    // whenever it returns 0.
                    showEditResult(item.segmentPath!!, item.tag)
                }
            }
            1 -> {
                showMessage(R.string.de_failed_to_cache_segment_image)
            }
            2 -> {
                showMessage(R.string.de_no_free_space)
            }
            3 -> {
                showMessage(R.string.de_failed_to_cache_image)
            }
        }
        gestureImageView?.setHasChanged(false)
        //拿到切割的缓存图来进行显示
        refreshImage()
    }

    /**
     * Requires both an image and a mask path; without them the user is returned to the editor. The
     * export runs on the IO dispatcher and then switches back to the main thread to close the
     * progress dialog and report the result.
     */
    private fun exportResult(item: EditorItem?, cuttingType: Int) {
        DavinciLog.instance.info("SegmentFragment", "exportResult() called with: item = $item, typeSeg = $cuttingType")
        if (item == null || item.imagePath == null || item.maskPath == null) {
            //数据不完整，直接退出
            discardChanges()
            return
        }
        val file = File(item.imagePath)
        if (file.exists()) {//执行切割
            val msg = getString(R.string.de_pic_editing)
            showProgressDialog(msg, R.drawable.davinci_make_segment_progress)

            // The view is looked up once here on the main thread, so the IO block works with that
            // instance instead of calling requireView from a background thread.
            val maskView = gestureImageView
            lifecycleScope.launch(Dispatchers.IO) {
                // the mask as corrected with the brush is what gets cut out
                if (maskView.hasChanged()) maskView.saveMask(item.maskPath)
                val resultCode = viewModel.exportSegment(item, file, cuttingType)
                withContext(Dispatchers.Main) {
                    hideProgressDialog()
                    onSegmentResult(item, resultCode, cuttingType)
                }
            }
        } else {
            showMessage(R.string.de_image_is_not_exist, file.name)
            DavinciLog.instance.error("SegmentFragment", "${file.absolutePath} is not exist")
        }
    }

    /**
     * The request code comes back unchanged in onActivityResult, which picks the add or replace
     * branch by it.
     */
    private fun startPicker(requestCode: Int) {
        DavinciComponents.Provider.provideImagePicker()
            ?.startImagePickerForResult(
                this,
                3,
                false,
                0,
                true,
                0f,
                getString(R.string.de_pick_segment_image_tip),
                requestCode
            )
    }

    /**
     * Applies a freshly generated mask and exports straight away, so an automatic mask ends in an
     * export without the user pressing confirm. A missing or undecodable mask file shows the
     * portrait hint and stops there.
     */
    private fun displayItem(item: EditorItem, cuttingType: Int) {
        if (isDetached) {
            return
        }
        val maskPath = item.maskPath
        if (maskPath != null && File(maskPath).exists()) {
            //加载合成好的抠图文件
            val bitmap = try {
                BitmapHelper.decodeFile(
                    appContext,
                    item.maskPath
                )
            } catch (e: Exception) {
                e.printStackTrace()
                showMessage(R.string.de_choose_portrait_pic)
                return
            }
            gestureImageView?.let { view ->
                view.setMaskBitmap(bitmap)
                exportResult(item, cuttingType)
            }
        } else {
            showMessage(R.string.de_choose_portrait_pic)
        }
    }

    private fun showBaseImage(item: EditorItem?) {
        item?.let {
            //原始图片
            gestureImageView?.setBaseImage(it.imagePath)
        }
    }

    /**
     * "Yes" exports the current item with cutting type 1; "no" runs the given function.
     */
    private fun showApplyDialog(function: (DialogInterface, Int) -> Unit) {
        val message = getString(R.string.de_do_you_want_do_apply_this_change)
        showDialog(null, message, getString(R.string.de_yes), { _, _ ->
            exportResult(viewModel.currentSelectedItem, 1)
        }, getString(R.string.de_no), function, null)
    }

    /**
     * 添加或替换头像图片
     */
    private fun onAddOrReplaceSegmentItem(imagePath: String, segmentItem: EditorItem?): Job =
        lifecycleScope.launch {
            // Runs on the main thread, and only the file copy is moved to IO.
            val originFile = File(imagePath)
            val cacheDir = DavinciCachePaths.getSegmentCacheDir(appContext)
            // The elapsedRealtime prefix keeps copies of the same source apart: picking photo.jpg
            // twice yields names such as 120034-photo.jpg and 125871-photo.jpg.
            val tempFile = File(cacheDir, "${SystemClock.elapsedRealtime()}-${originFile.name}")
            withContext(Dispatchers.IO) {
                // If the copy fails, the partial file is deleted and the item falls back to the
                // original path.
                runCatching { originFile.copyTo(tempFile, true) }.onFailure { tempFile.delete() }
            }

            // Replacing reuses the existing object, so it keeps its tag and its place in the list;
            // only a new item is added to the view model.
            val newItem = segmentItem ?: EditorItem()
            newItem.imagePath = if (tempFile.exists()) tempFile.absolutePath else imagePath
            // The old cut-out and mask no longer match the new image, so they are cleared before a
            // new mask is generated.
            newItem.segmentPath = null
            newItem.maskPath = null
            viewModel.updateSelectedItem(newItem)
            if (segmentItem == null) {
                viewModel.addSegment(newItem)
            }
            gestureImageView.clearMask()
            gestureImageView.setImageURI(Uri.fromFile(File(newItem.imagePath)))
            gestureImageView.resetView()
            // Loads the image into the view directly and then starts mask generation, which ends
            // in displayItem.
            identifySegment(newItem)
        }

    /**
     * Mask generation with a progress dialog. Result 0 means success, and the mask is only applied
     * if the same item is still selected; any other result, including null, shows a failure
     * message.
     */
    private fun identifySegment(selected: EditorItem) {
        val msg = getString(R.string.de_pic_identifying)
        showProgressDialog(msg, R.drawable.davinci_make_segment_progress)
        viewModel.generateMask(selected).observe(viewLifecycleOwner, Observer {
            hideProgressDialog()
            if (it != null && it == 0) {
                if (viewModel.currentSelectedItem == selected) {
                    gestureImageView.clearMask()
                    displayItem(selected, 1)
                }
            } else {
                showMessage(R.string.de_failed_to_generate_mask)
            }

        })
    }

    fun openPicker(from: String) {
        // Only real items count toward the limit of 10, because the add tile exists only in the
        // adapter's list; a list that has not loaded yet counts as 0.
        if ((viewModel.segmentItemsLiveData.value?.size ?: 0) >= 10) {
            Toast.makeText(appContext, "Support up to 10 pictures", Toast.LENGTH_LONG).show()
            return
        }
        // "1" opens the picker with 1001 and any other value uses 1002; the statistics event later
        // records this as key1.
        when (from) {
            "1" -> {
                startPicker(1001)
            }
            else -> {
                startPicker(1002)
            }
        }
    }

    fun deleteSegment(tag: String) {
        viewModel.removeSegment(tag)
    }

    /**
     * Goes through the adapter's click listener so selection follows the same path as a tap. The
     * position argument is not used by that listener. A null tag or an unknown tag does nothing.
     */
    fun selectItemByTag(tag: String?) {
        if (tag != null) {
            adapter.currentList.firstOrNull { it.tag == tag }?.let {
                adapter.onItemClickListener?.onClick(it, 0)
            }
        }
    }

    /**
     * Returns false and shows the apply dialog while brush edits are unsaved, so the caller must
     * not leave the page yet; the user's choice then either exports or discards.
     */
    fun canLeaveThisPage(): Boolean {
        return if (gestureImageView.hasChanged()) {
            showApplyDialog { _, _ ->
                discardChanges()
            }
            false
        } else {
            true
        }
    }

    fun getCurrentImagePath(): String? = viewModel.currentSelectedItem?.imagePath

    /**
     * Counts only real items, since the add tile is never in the LiveData list.
     */
    fun hasSegments(): Boolean {
        return (viewModel.segmentItemsLiveData.value?.size ?: 0) > 0
    }
}
