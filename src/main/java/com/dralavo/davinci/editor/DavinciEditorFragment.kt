/*
 * Hosts a layered image editor made of a DavinciView canvas and three child panels (background,
 * sticker, text) that share one container and are switched by hide and show. Panel callbacks turn
 * user choices into layers built by LayerFactory and pushed into the canvas. Canvas callbacks flow
 * back to update the text panel, the undo and redo buttons, and the host activity. The chosen
 * background id, sticker id, background path and mask path live in fields and round-trip through
 * the saved-instance Bundle, so a recreated fragment can rebuild its background once the canvas
 * has been measured. Export renders the canvas to a cache file on the IO dispatcher and hands the
 * path back to the host.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.lifecycleScope
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.layers.Layer
import com.dralavo.davinci.editor.layers.LayerFactory
import com.dralavo.davinci.editor.layers.SegmentLayer
import com.dralavo.davinci.editor.layers.StickerLayer
import com.dralavo.davinci.editor.layers.TextLayer
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DavinciCachePaths
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.util.StatisticUtils
import com.dralavo.davinci.widget.DavinciView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the callback target for all three panels and for the canvas itself, so every panel event
 * and canvas event passes through this class.
 */
class DavinciEditorFragment : DeBaseFragment(), StickerMainFragment.StickerCallback, BgMainFragment.BgCallback, TextMainFragment.TextCallback, DavinciView.DavinciCallback {

    /**
     * Application context captured in onAttach and used for layer creation and the export toast;
     * being lateinit, reading it before attach throws.
     */
    private lateinit var appContext: Context

    /**
     * Host activity, set in onAttach and cleared in onDetach; every call goes through ?., so
     * events that arrive after detach are dropped.
     */
    private var callback: DavinciEditorCallback? = null

    /**
     * Ids of the last chosen background and sticker; within this class they are read only by the
     * statistics events sent on Done.
     */
    private var bgId: String? = null
    private var stickerId: String? = null

    /**
     * Absolute paths of the current background image and mask, reapplied by initPanelLayout after
     * recreation, so they must match what the canvas shows; setBackgroundLayers writes both.
     */
    private var bgPath: String? = null
    private var maskPath: String? = null

    /**
     * Each getter runs findViewById on every access, and requireView throws when there is no view,
     * so these work only between onViewCreated and the view's destruction.
     */
    private val davinciView: DavinciView get() = requireView().findViewById(R.id.davinciView)
    private val backBtn: View get() = requireView().findViewById(R.id.backBtn)
    private val undoBtn: View get() = requireView().findViewById(R.id.undoBtn)
    private val redoBtn: View get() = requireView().findViewById(R.id.redoBtn)
    private val doneBtn: View get() = requireView().findViewById(R.id.doneBtn)
    private val addSegmentItemBtn: View get() = requireView().findViewById(R.id.addSegmentItemBtn)
    private val replaceSegmentBtn: View get() = requireView().findViewById(R.id.replaceSegmentBtn)
    private val segmentPortrait: View get() = requireView().findViewById(R.id.segmentPortrait)
    private val editPanelLayout: FrameLayout get() = requireView().findViewById(R.id.editPanelLayout)

    /**
     * Looks the panel up by tag first, so after recreation the instance restored by the fragment
     * manager is reused instead of a second copy being added; the tag must match the one
     * switchPanel passes to add.
     */
    private val bgMainFragment: BgMainFragment by lazy {
        childFragmentManager.findFragmentByTag("BgMainFragment") as? BgMainFragment
            ?: BgMainFragment.newInstance()
    }

    private val stickerMainFragment: StickerMainFragment by lazy {
        childFragmentManager.findFragmentByTag("StickerMainFragment") as? StickerMainFragment
            ?: StickerMainFragment.newInstance()
    }

    private val textMainFragment: TextMainFragment by lazy {
        childFragmentManager.findFragmentByTag("TextMainFragment") as? TextMainFragment
            ?: TextMainFragment.create()
    }

    companion object {

        @JvmStatic
        fun newInstance(): DavinciEditorFragment {
            return DavinciEditorFragment()
        }

        private const val KEY_CURR_BG_ID = "key_curr_bg_id"

        private const val KEY_CURR_STICKER_ID = "key_curr_sticker_id"

        private const val KEY_CURR_BG_PATH = "key_curr_bg_path"

        private const val KEY_CURR_MASK_BG_PATH = "key_curr_mask_bg_path"
    }

    /**
     * Contract the host activity must fulfil; onAttach enforces it.
     */
    interface DavinciEditorCallback {

        fun switchToTextTab()

        fun onExportSuccess(resultPath: String)

        fun onDeleteSegmentClick(tag: String)

        fun onAddSegmentItemClick()

        fun onSelectedSegment(tag: String?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        appContext = context.applicationContext

        // Fails at attach time rather than on the first callback, so a host that lacks the
        // interface is caught at once.
        if ((context is DavinciEditorCallback).not()) {
            throw RuntimeException("$context must implement ${DavinciEditorCallback::javaClass}")
        }
        callback = context as DavinciEditorCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the four fields only; the canvas restores its own layers in onViewCreated,
        // because the view does not exist yet here.
        if (savedInstanceState != null) {
            bgId = savedInstanceState.getString(KEY_CURR_BG_ID)
            stickerId = savedInstanceState.getString(KEY_CURR_STICKER_ID)
            bgPath = savedInstanceState.getString(KEY_CURR_BG_PATH)
            maskPath = savedInstanceState.getString(KEY_CURR_MASK_BG_PATH)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_davinci_editor, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        System.gc()

        // Canvas layers are restored before the listeners and the pre-draw background setup are
        // installed, so initPanelLayout works on the restored state.
        if (savedInstanceState != null) {
            davinciView.restoreState(savedInstanceState)
        }
        initListeners()
        initPanelLayout()
        // The background panel is shown on every view creation, including after recreation.
        switchPanel("BgMainFragment")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the nullable view lookup instead of the davinciView getter, because requireView
        // would throw if state is saved while no view exists.
        view?.findViewById<DavinciView>(R.id.davinciView)?.saveState(outState)

        outState.putString(KEY_CURR_BG_ID, bgId)
        outState.putString(KEY_CURR_STICKER_ID, stickerId)
        outState.putString(KEY_CURR_BG_PATH, bgPath)
        outState.putString(KEY_CURR_MASK_BG_PATH, maskPath)
    }

    override fun onDestroy() {
        super.onDestroy()
        DeBitmapLoader.cancelAll()
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onBgSelected(item: BgItem, bgFile: File, maskFile: File?) {
        // Panel loads can finish after the fragment is removed; this guard stops them from
        // touching a view that is gone.
        if (isAdded.not()) return

        bgPath = bgFile.absolutePath
        maskPath = maskFile?.absolutePath
        bgId = item.id
        setBackgroundLayers(bgFile.absolutePath, maskFile?.absolutePath)
    }

    override fun onRemoveBgItemClick() {
        // remove background
        davinciView.reset()
        // The background fields are cleared as well, so initPanelLayout will not put the removed
        // image back after recreation.
        bgId = null
        bgPath = null
        maskPath = null
    }

    override fun onStickerSelected(item: StickerItem, imageFile: File) {
        if (isAdded.not()) return

        // newLayerLocation supplies the drop point; the new sticker is selected right away so it
        // can be moved at once.
        val loc = davinciView.newLayerLocation
        val layer: StickerLayer = LayerFactory.createStickerLayer(appContext, imageFile.absolutePath)
        davinciView.addLayerAt(layer, loc.x, loc.y)
        davinciView.setSelectedLayer(layer)
        stickerId = item.id
    }

    override fun onTextAdd(content: String, textColor: Int, bgColor: Int) {
        val loc = davinciView.newLayerLocation
        // Unlike stickers, the position goes into the factory rather than into the add call; the
        // add-text form is then hidden because a text layer is now selected.
        val layer = LayerFactory.createTextLayer(appContext, content, textColor, bgColor, loc.x, loc.y)
        davinciView.addLayer(layer)
        davinciView.setSelectedLayer(layer)
        textMainFragment.hideAddTextLayout()
    }

    override fun onTextFgColorChanged(color: Int) {
        davinciView.setSelectedTextFgColor(color)
    }

    override fun onTextBgColorChanged(color: Int) {
        davinciView.setSelectedTextBgColor(color)
    }

    override fun onTextChanged(content: String) {
        davinciView.setSelectedText(content)
    }

    override fun onChooseBgFromAlbum(path: String) {
        // 被 destroy 后，用户从相册选背景图不会被保存到 bgId
        setBackgroundLayers(path, null)
    }

    override fun onChooseStickerFromAlbum(imagePath: String?) {
        // A null path from the album picker adds nothing.
        if (imagePath != null) {
            davinciView.addLayerAtCenter(LayerFactory.createStickerLayer(appContext, imagePath))
        }
    }

    override fun onLayerSelected(newLayer: Layer?, oldLayer: Layer?) {
        // Keeps the text panel in step with the selection: a selected text layer fills the panel
        // with its text and colours, and any other selection, including null, brings back the
        // add-text form.
        if (newLayer is TextLayer) {
            textMainFragment.hideAddTextLayout()
            textMainFragment.updateTextColors(newLayer.text, newLayer.textColor, newLayer.bgColor)
        } else {
            textMainFragment.showAddTextLayout()
        }

        // Reports the selected segment's tag to the host, or null when the selection is anything
        // other than a segment layer.
        if (newLayer is SegmentLayer) {
            callback?.onSelectedSegment(newLayer.tag)
        } else {
            callback?.onSelectedSegment(null)
        }
    }

    override fun onLayerUndoChanged(undo: Boolean) {
        // The button's selected state mirrors whether the canvas reports an undo step; the click
        // listener calls undo regardless of it.
        undoBtn.setSelected(undo)
    }

    override fun onLayerRedoChanged(redo: Boolean) {
        redoBtn.setSelected(redo)
    }

    override fun onLayerDeleted(layer: Layer) {
        if (layer is SegmentLayer) {
            layer.tag?.let {
                // After a segment layer is deleted, another layer with the same tag is selected if
                // selectLayerByName finds one; only when it returns false is the host told the
                // segment is gone.
                if (!davinciView.selectLayerByName(it)) {
                    callback?.onDeleteSegmentClick(it)
                }
            }
        }
    }

    override fun onTextLayerEditBtnClick(textLayer: TextLayer) {
        // Switches both the host's tab and this panel, then loads the tapped layer's text and
        // colours into the text editor.
        callback?.switchToTextTab()
        showTextPanel()
        textMainFragment.hideAddTextLayout()
        textMainFragment.updateTextColors(textLayer.text, textLayer.textColor, textLayer.bgColor)
        textMainFragment.editText(textLayer.text)
    }

    private fun export() {
        val path = DavinciCachePaths.getResultFilePath(appContext)
        // Clears the selection and requests a redraw before saving, and the coroutine waits 500 ms
        // first, so the file is rendered from a canvas with no selected layer.
        davinciView.setSelectedLayer(null)
        davinciView.invalidate()
        val progressMsg = getString(R.string.de_export_image)
        showProgressDialog(progressMsg)
        // lifecycleScope cancels this job when the fragment's lifecycle is destroyed, in which
        // case neither the dialog dismissal nor the result callback runs.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(500)

            val option = DavinciComponents.Provider.getOption()
            // A missing option means no watermark.
            val useWatermark = option?.useWatermark ?: false
            // Any exception from parsing, such as the one Uri.parse throws for a null
            // watermarkUri, turns the watermark into null.
            val watermark = try {
                Uri.parse(DavinciComponents.Provider.getOption()?.watermarkUri)
            } catch (e: Exception) {
                null
            }

            // Rendering and writing run on the IO dispatcher; any exception becomes false, so a
            // failed export shows the toast on the main thread instead of crashing.
            val success = withContext(Dispatchers.IO) {
                try {
                    davinciView.saveToFile(path, useWatermark, watermark)
                    return@withContext true
                } catch (e: Exception) {
                    return@withContext false
                }
            }

            hideProgressDialog()
            if (success) {
                callback?.onExportSuccess(path)
            } else {
                Toast.makeText(appContext, R.string.de_pic_export_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun initListeners() {
        backBtn.setOnClickListener {
            activity?.onBackPressed()
        }
        undoBtn.setOnClickListener {
            davinciView.undo()
            StatisticUtils.onEvent("DavinciEditUndoClick")
        }
        redoBtn.setOnClickListener {
            davinciView.redo()
            StatisticUtils.onEvent("DavinciEditRedoClick")
        }
        addSegmentItemBtn.setOnClickListener {
            callback?.onAddSegmentItemClick()
            StatisticUtils.onEvent("DavinciSegmentAddBtnClick")
        }
        doneBtn.setOnClickListener {
            // export returns as soon as the coroutine is launched, so the statistics below are
            // sent before the file is written.
            export()
            bgId?.let { bgId ->
                StatisticUtils.onEvent("DavinciBgSelectClick", bgId)
            }
            stickerId?.let {
                StatisticUtils.onEvent("DavinciStickerSelectClick", it)
            }
            StatisticUtils.onEvent("DavinciTextLayerCount", davinciView.textLayerCount.toString())
            StatisticUtils.onEvent("DavinciEditCompleteClick", bgId ?: "", stickerId ?: "")
        }
        // The replace button triggers the same host callback and statistic as the add button.
        replaceSegmentBtn.setOnClickListener {
            callback?.onAddSegmentItemClick()
            StatisticUtils.onEvent("DavinciSegmentAddBtnClick")
        }
        davinciView.setDavinciCallback(this)
    }

    private fun initPanelLayout() {
        // The base background layer needs the canvas size, which is zero before layout; the
        // one-shot pre-draw listener runs once when width and height are known, then reapplies any
        // restored background and mask path.
        OneShotPreDrawListener.add(davinciView) {
            davinciView.addLayer(LayerFactory.createBgLayer(appContext, davinciView.width, davinciView.height, davinciView.width, davinciView.height))
            bgPath?.let { bg ->
                setBackgroundLayers(bg, maskPath)
            }
        }
        // The panel area stays hidden until addOrReplaceSegment first reveals it.
        editPanelLayout.visibility = View.INVISIBLE
    }

    fun showTextPanel() {
        switchPanel("TextMainFragment")
        // If a text layer is already selected the add form is hidden so edits go to that layer;
        // otherwise the add-text form is shown.
        if (davinciView.hasSelectedTextLayer()) {
            textMainFragment.hideAddTextLayout()
        } else {
            textMainFragment.showAddTextLayout()
        }
    }

    private fun switchPanel(tag: String) {
        if (isAdded.not()) return
        val transaction = childFragmentManager.beginTransaction()
        // show or add Background Panel
        if (childFragmentManager.fragments.contains(bgMainFragment).not()) {
            transaction.add(R.id.editPanelLayout, bgMainFragment, "BgMainFragment")
        }
        // show or add Sticker Panel
        if (childFragmentManager.fragments.contains(stickerMainFragment).not()) {
            transaction.add(R.id.editPanelLayout, stickerMainFragment, "StickerMainFragment")
        }
        // show or add Text Panel
        if (childFragmentManager.fragments.contains(textMainFragment).not()) {
            transaction.add(R.id.editPanelLayout, textMainFragment, "TextMainFragment")
        }
        // An unknown tag only adds missing panels and changes no visibility.
        when (tag) {
            "BgMainFragment" -> {
                transaction.hide(stickerMainFragment)
                transaction.hide(textMainFragment)
                transaction.show(bgMainFragment)
            }
            "StickerMainFragment" -> {
                transaction.hide(bgMainFragment)
                transaction.hide(textMainFragment)
                transaction.show(stickerMainFragment)
            }
            "TextMainFragment" -> {
                transaction.hide(bgMainFragment)
                transaction.hide(stickerMainFragment)
                transaction.show(textMainFragment)
            }
            else -> {
            }
        }
        // commitAllowingStateLoss lets the switch go through even after state was saved, at the
        // cost that this change may not survive recreation; onViewCreated selects the background
        // panel again anyway.
        transaction.commitAllowingStateLoss()
    }

    fun showBgPanel() {
        switchPanel("BgMainFragment")
    }

    fun showStickerPanel() {
        switchPanel("StickerMainFragment")
    }

    /**
     * Places a cut-out image for the host: hides the replace button and the portrait placeholder,
     * reveals the panel area the first time (refreshing the background list then), and adds a
     * tagged segment layer centred on the canvas and selected.
     */
    fun addOrReplaceSegment(path: String, tag: String) {
        replaceSegmentBtn.run {
            if (this.visibility == View.VISIBLE) {
                this.visibility = View.GONE
            }
        }
        segmentPortrait.run {
            if (this.visibility == View.VISIBLE) {
                this.visibility = View.GONE
            }
        }
        editPanelLayout.run {
            if (this.visibility != View.VISIBLE) {
                this.visibility = View.VISIBLE
                bgMainFragment.refreshBgList()
            }
        }

        // Centring needs the canvas size, so when the canvas is not laid out yet (width 0) the
        // action waits for the first pre-draw; on a 1080 by 1920 canvas the segment centre becomes
        // 540, 960.
        val action: () -> Unit = {
            val layer: SegmentLayer = LayerFactory.createSegmentLayer(appContext, path)
            davinciView.run {
                layer.setCenterX(this.width / 2f)
                layer.setCenterY(this.height / 2f)
                this.addTaggedLayer(layer, tag)
                this.setSelectedLayer(layer)
            }
        }

        davinciView.apply {
            if (width == 0) {
                OneShotPreDrawListener.add(this) {
                    action()
                }
            } else {
                action()
            }
        }
    }

    /**
     * Sets or clears the background image and mask layers independently, where a null path removes
     * that layer; the canvas size is read at call time, which is why initPanelLayout calls this
     * from the pre-draw listener.
     */
    private fun setBackgroundLayers(path: String?, maskFilePath: String?) {
        bgPath = path
        maskPath = maskFilePath
        if (path == null) {
            davinciView.setImageBgLayer(null)
        } else {
            davinciView.setImageBgLayer(LayerFactory.createBgImageLayer(appContext, path, davinciView.width, davinciView.height))
        }
        if (maskFilePath == null) {
            davinciView.setImageMaskLayer(null)
        } else {
            davinciView.setImageMaskLayer(LayerFactory.createMaskLayer(appContext, maskFilePath, davinciView.width, davinciView.height))
        }
    }
}
