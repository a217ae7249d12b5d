/*
 * Hosts an image editor that swaps two fragments in one container, driven by a four-tab segmented
 * bar. Tab 0 shows the segment fragment, and tabs 1 to 3 show the editor fragment with its
 * background, sticker or text panel. Startup runs in a coroutine: it clears the segment cache on a
 * fresh start, then inflates the layout, creates or recovers both fragments by tag, commits them,
 * wires the tabs and may show a guide. currentTabIndex records what is on screen, and lastTabIndex
 * records which editor tab to return to. Both fragments report back through the callback methods
 * below.
 */
package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.DavinciResult
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.segment.SegmentFragment
import com.dralavo.davinci.util.DavinciCachePaths
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.util.StatisticUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The fragments call back into this activity through DavinciEditorFragment.DavinciEditorCallback
 * to switch tabs, delete or select segments and deliver an export.
 */
class DavinciEditorActivity : AppCompatActivity(), DavinciEditorFragment.DavinciEditorCallback {

    companion object {
        @JvmStatic
        fun launchForResult(activity: Activity, imagePath: String, jumpSegment: Boolean, requestCode: Int) {
            val intent = Intent(activity, DavinciEditorActivity::class.java)
            intent.putExtra("image_path", imagePath)
            intent.putExtra("ext_key_jump_segment", jumpSegment)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun launch(context: Context) {
            val intent = Intent(context, DavinciEditorActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Both fragments are assigned in initFragments, which runs only after the startup coroutine
     * has cleared the cache. Touching them earlier throws, which is why showEditor checks
     * isInitialized.
     */
    private lateinit var segmentFragment: SegmentFragment
    private lateinit var editFragment: DavinciEditorFragment
    private var currentTabIndex = 1 // 0-抠图 1-固定在编辑器
    private lateinit var tabStrArray: Array<String>
    /**
     * Stored by onSelectedSegment and applied again each time showSegmentFragment runs, so the
     * segment list keeps its selection across tab switches.
     */
    private var selectedSegmentTag: String? = null
    /**
     * Null until the preference is first read. After that it caches the value so SharedPreferences
     * is read only once.
     */
    private var isFirstUseSegmentFragment: Boolean? = null

    /**
     * 上次点击到抠图以外的的tab，回退到编辑页面时会展示
     */
    private var lastTabIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val option = DavinciComponents.Provider.getOption()
        // The theme must be set before setContentView, which happens later in initViews. The
        // default style is used when no option is provided.
        setTheme(option?.activityThemeStyle ?: R.style.DeAppTheme_FullScreen)

        lifecycleScope.launch(Dispatchers.Main) {
            // The cache is cleared only on a fresh start. After recreation, the restored fragments
            // may still need their cached segment files.
            if (savedInstanceState == null) {
                clearCache()
            }
            // initViews waits for clearCache, which suspends on the IO dispatcher, so the UI never
            // sees a half-deleted cache.
            initViews(savedInstanceState)
        }
    }


    override fun onAddSegmentItemClick() {
        val tab = findViewById<SegmentTabLayout>(R.id.segmentTabLayout)
        // Moves the tab bar to the segment tab so it matches the fragment shown next.
        tab.currentTab = 0
        showSegmentFragment()
        segmentFragment.openPicker("1")
    }

    override fun onBackPressed() {
        // From the segment tab, back returns to the last editor tab instead of leaving the screen.
        if (currentTabIndex == 0) {
            showEditor()
        } else {
            showExitDialog()
        }
    }


    override fun onDeleteSegmentClick(tag: String) {
        segmentFragment.deleteSegment(tag)
    }


    override fun onExportSuccess(resultPath: String) {
        val optionIntent = DavinciComponents.Provider.getOption()?.intent
        if (optionIntent != null) {
            // The result pairs the exported file path with the image path that the segment
            // fragment is currently using.
            optionIntent.putExtra(
                "extra_output_result",
                DavinciResult(resultPath, segmentFragment.getCurrentImagePath())
            )
            startActivity(optionIntent)
            // The activity finishes only when the option flag is exactly true.
            if (DavinciComponents.Provider.getOption()?.finishActivityWhenCompleted == true) {
                finish()
            }
        } else {
            // With no target intent, confirming the dialog calls super.onBackPressed, which skips
            // the exit dialog in this class's override.
            DavinciComponents.Provider.provideDialogFactory()?.showDialog(this, content = getString(R.string.de_image_has_been_exported_please_check, resultPath), positiveText = getString(R.string.de_confirm), positiveListener = { _, _ -> super.onBackPressed() })
        }
    }

    override fun onSelectedSegment(tag: String?) {
        selectedSegmentTag = tag
    }

    override fun switchToTextTab() {
        val tab = findViewById<SegmentTabLayout>(R.id.segmentTabLayout)
        // 3 is the text tab's position in tabStrArray.
        tab.currentTab = 3
        showTabContent(3)
    }

    private fun setupWindow() {
        supportActionBar?.hide()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A white status bar needs dark icons. The light-status-bar flag that gives them
            // exists only from API 23.
            window.statusBarColor = Color.WHITE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    private fun initFragments(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager
        // On recreation the FragmentManager restores the fragments itself. So they are looked up
        // by the same tags commitFragments uses, and new instances are created only if a lookup
        // fails.
        if (savedInstanceState == null) {
            segmentFragment = SegmentFragment.newInstance()
            editFragment = DavinciEditorFragment.newInstance()
        } else {
            (fm.findFragmentByTag("editor_fragment_tag") as? DavinciEditorFragment)?.also {
                editFragment = it
            } ?: kotlin.run { editFragment = DavinciEditorFragment.newInstance() }
            (fm.findFragmentByTag("segment_fragment_tag") as? SegmentFragment)?.also {
                segmentFragment = it
            } ?: kotlin.run { segmentFragment = SegmentFragment.newInstance() }
        }
        // The array order must match the positions handled in onTabSelected: 0 segment, 1
        // background, 2 sticker, 3 text.
        tabStrArray = arrayOf(
            getString(R.string.de_manual_segment),
            getString(R.string.de_change_bg),
            getString(R.string.de_sticker),
            getString(R.string.de_text)
        )
        val tabLayout = findViewById<SegmentTabLayout>(R.id.segmentTabLayout)
        tabLayout.setTabData(tabStrArray)
        tabLayout.currentTab = 1
        // The bar starts on the background tab but stays hidden. It becomes visible only in
        // showEditResult.
        tabLayout.visibility = View.INVISIBLE
    }

    /**
     * 清除缓存
     */
    suspend fun clearCache() = withContext(Dispatchers.IO) {
        File(DavinciCachePaths.getSegmentCacheDir(this@DavinciEditorActivity)).deleteRecursively()
    }

    private fun initViews(savedInstanceState: Bundle?) {
        // The bitmap loader is set up before the layout and fragments that may load bitmaps.
        DeBitmapLoader.init(this@DavinciEditorActivity.application, File(DavinciCachePaths.getCacheDir(this)))

        setContentView(R.layout.de_activity_davinci_editor)
        setupWindow()
        initFragments(savedInstanceState)
        commitFragments(savedInstanceState)
        setupTabListener()
        showGuideIfFirstRun()
    }

    private fun commitFragments(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager
        if (savedInstanceState == null) {
            // Both fragments are added to the same container and switched by show/hide.
            // commitAllowingStateLoss avoids an exception if state was already saved.
            fm.beginTransaction()
                .add(R.id.content_layout, editFragment, "editor_fragment_tag")
                .add(R.id.content_layout, segmentFragment, "segment_fragment_tag")
                .show(editFragment)
                .hide(segmentFragment)
                .commitAllowingStateLoss()
        } else {
            // Restored fragments are already attached, so only their visibility is reset.
            fm.beginTransaction()
                .hide(segmentFragment)
                .show(editFragment)
                .commitAllowingStateLoss()
        }
    }

    private fun setupTabListener() {
        findViewById<SegmentTabLayout>(R.id.segmentTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                onTabSelected(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun onTabSelected(position: Int) {
        // Guards the array lookup so that an out-of-range position skips the statistic but is
        // still handled below.
        if (tabStrArray.size > position) {
            StatisticUtils.onEvent("DavinciMainTabClick", tabStrArray[position])
        }
        when (position) {
            0 -> {
                showSegmentFragment()
                // With no segments yet, the picker opens right away. Otherwise the guide is shown
                // once, on the first visit with segments.
                if (!segmentFragment.hasSegments()) {
                    segmentFragment.openPicker("1")
                } else {
                    if (isFirstUseSegment()) {
                        markFirstUseSegmentDone()
                        segmentFragment.showGuideView()
                    }
                }
            }

            // When leaving the segment tab, the switch happens only if the segment fragment allows
            // it. If it refuses, currentTabIndex stays 0.
            1 -> if (currentTabIndex == 0) {
                if (segmentFragment.canLeaveThisPage()) {
                    showTabContent(position)
                }
            } else {
                showTabContent(position)
            }

            2 -> if (currentTabIndex == 0) {
                if (segmentFragment.canLeaveThisPage()) {
                    showTabContent(position)
                }
            } else {
                showTabContent(position)
            }

            3 -> if (currentTabIndex == 0) {
                if (segmentFragment.canLeaveThisPage()) {
                    showTabContent(position)
                }
            } else {
                showTabContent(position)
            }
        }
    }

    /**
     * Hides the segment fragment, then shows or adds the editor, then opens the panel for the
     * index. Any index other than 1 to 3 swaps the fragments without changing either index field.
     */
    private fun showTabContent(index: Int) {
        supportFragmentManager.beginTransaction().also {
            if (segmentFragment.isAdded) {
                it.hide(segmentFragment)
            }
            if (editFragment.isAdded) {
                it.show(editFragment)
            } else {
                it.add(R.id.content_layout, editFragment, "editor_fragment_tag")
                    .show(editFragment)
            }
        }.commitAllowingStateLoss()
        when (index) {
            1 -> {
                editFragment.showBgPanel()
                lastTabIndex = 1
                currentTabIndex = 1
            }
            2 -> {
                editFragment.showStickerPanel()
                lastTabIndex = 2
                currentTabIndex = 2
            }
            3 -> {
                editFragment.showTextPanel()
                lastTabIndex = 3
                currentTabIndex = 3
            }
        }
    }

    private fun isFirstUseSegment(): Boolean {
        return isFirstUseSegmentFragment ?: kotlin.run {
            // The preference defaults to true, so a missing key counts as the first use.
            getSharedPreferences("davinci", MODE_PRIVATE).getBoolean("is_first_use_segment_fragment", true).also {
                isFirstUseSegmentFragment = it
            }
        }
    }

    /**
     * Updates the cached field and the preference. apply writes the preference in the background.
     */
    private fun markFirstUseSegmentDone() {
        isFirstUseSegmentFragment = false
        getSharedPreferences("davinci", MODE_PRIVATE).edit()
            .putBoolean("is_first_use_segment_fragment", false)
            .apply()
    }

    private fun showSegmentFragment() {
        supportFragmentManager.beginTransaction().also {
            if (editFragment.isAdded) {
                it.hide(editFragment)
            }
            if (segmentFragment.isAdded) {
                it.show(segmentFragment)
            } else {
                it.add(R.id.content_layout, segmentFragment, "segment_fragment_tag")
                    .show(segmentFragment)
            }
        }.commitAllowingStateLoss()
        segmentFragment.selectItemByTag(selectedSegmentTag)
        // lastTabIndex is left as it was, so returning goes back to the previous editor tab. For
        // example, from the sticker tab (2), opening segment then pressing back calls showEditor,
        // which reopens panel 2.
        currentTabIndex = 0
    }

    /**
     * Adds the editor if the FragmentManager does not hold it. Then, on the UI thread, it restores
     * the last editor tab, hands the segment result and its tag to the editor, and reveals the tab
     * bar.
     */
    fun showEditResult(resultPath: String, tag: String) {
        val fm = supportFragmentManager
        if (!fm.fragments.contains(editFragment)) {
            fm.beginTransaction()
                .add(R.id.content_layout, editFragment, "editor_fragment_tag")
                .commitAllowingStateLoss()
        }
        runOnUiThread {
            findViewById<SegmentTabLayout>(R.id.segmentTabLayout).currentTab = lastTabIndex
            showTabContent(lastTabIndex)
            editFragment.addOrReplaceSegment(resultPath, tag)
            findViewById<SegmentTabLayout>(R.id.segmentTabLayout).visibility = View.VISIBLE
        }
    }

    fun showEditor() {
        // Returns early if called before initFragments has run.
        if (!::editFragment.isInitialized) {
            return
        }
        val fm = supportFragmentManager
        if (!fm.fragments.contains(editFragment)) {
            fm.beginTransaction()
                .add(R.id.content_layout, editFragment, "editor_fragment_tag")
                .commitAllowingStateLoss()
        }
        runOnUiThread {
            findViewById<SegmentTabLayout>(R.id.segmentTabLayout).currentTab = lastTabIndex
            showTabContent(lastTabIndex)
        }
    }

    private fun showExitDialog() {
        // "Yes" finishes through super.onBackPressed and "no" just closes the dialog. With no
        // dialog factory, back does nothing.
        DavinciComponents.Provider.provideDialogFactory()?.showDialog(this, content = getString(R.string.de_are_you_sure_to_exit), positiveText = getString(R.string.de_yes), positiveListener = { _, _ -> super.onBackPressed() }, negativeText = getString(R.string.de_no), negativeListener = null)
    }

    private fun showGuideIfFirstRun() {
        val shp = getSharedPreferences("davinci", MODE_PRIVATE)
        // The guide opens only while the flag is missing or true. The flag is cleared right after
        // the guide starts, so it never shows again.
        if (shp.getBoolean("is_davinci_first_run", true)) {
            DavinciGuideActivity.start(this)
            shp.edit().putBoolean("is_davinci_first_run", false).apply()
        }
    }
}
