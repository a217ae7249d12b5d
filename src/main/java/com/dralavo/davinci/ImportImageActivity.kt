/*
 * Lets the user pick one local image and opens it in the editor. onCreate inflates the layout,
 * styles the window, wires the back button and then adds the selector fragment, in that order. The
 * fragment is set for single selection and uses ImageSelectorLoader for thumbnails. A pick comes
 * back through onSelected, which takes the first path, launches DavinciEditorActivity and closes
 * this screen.
 */
package com.dralavo.davinci

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.dralavo.davinci.editor.DavinciEditorActivity
import com.yy.bimodule.resourceselector.resource.RSBaseFragment
import com.yy.bimodule.resourceselector.resource.ResourceSelectorAPI
import com.yy.bimodule.resourceselector.resource.loader.LocalResource

class ImportImageActivity : AppCompatActivity(), RSBaseFragment.OnSelectListener {

    /**
     * The fragment is added under this tag so the fragment manager can find it again after the
     * activity is recreated.
     */
    private val fragmentTag = "rs_fragment"

    private fun createFragment(): RSBaseFragment {
        // Sets a four-column grid with single selection, at most one item and no camera entry; the
        // source type 1 is passed as it stands.
        return ResourceSelectorAPI.with(this)
                .loader(ImageSelectorLoader::class.java)
                .sourceType(1)
                .multiSelect(false)
                .spanCount(4)
                .maxSelectCount(1)
                .showCamera(false)
                .createFragment()
    }

    private fun bindBackButton() {
        // The !! throws if the layout has no backBtn view.
        findViewById<ImageView>(R.id.backBtn)!!.setOnClickListener { onBackPressed() }
    }

    private fun setupWindow() {
        supportActionBar?.hide()

        // statusBarColor only exists from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.WHITE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The light status bar flag needs API 23 and draws dark icons so they stay visible on
            // the white bar. OR-ing it in keeps the flags already set.
            window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or window.decorView.systemUiVisibility
        }
    }

    private fun initFragment(savedInstanceState: Bundle?) {
        // The fragment is created only on a fresh start. After recreation the fragment manager
        // restores it by itself, and creating it again would replace the restored instance and
        // lose its state.
        if (savedInstanceState == null) {
            val fragment = createFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.contentLayout, fragment, fragmentTag)
                    .commit()
        } else {
            val fragment = supportFragmentManager.findFragmentByTag(fragmentTag) as RSBaseFragment?
        }
    }

    private fun openEditor(it: String?) {
        // An empty selection gives a null path, so nothing is launched and the picker stays open.
        if (it != null) {
            DavinciEditorActivity.launchForResult(this, it, true, 33912)
            // Finishing removes the picker from the back stack, so backing out of the editor does
            // not return here.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.de_activity_import_image)

        setupWindow()
        bindBackButton()
        initFragment(savedInstanceState)
    }

    /**
     * Only the first resource is used, which matches maxSelectCount(1).
     */
    override fun onSelected(arrayList: ArrayList<LocalResource>) {
        openEditor(arrayList.firstOrNull()?.path)
    }
}
