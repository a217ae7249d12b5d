/*
 * Hosts the background picker: a tabbed pager of background categories whose pages report choices
 * back here, which are recorded in the activity-scoped BackgroundViewModel and passed on to a
 * BgCallback host. onViewCreated builds the pager, then subscribes to the view model's category
 * list and load state, which switch between the progress, retry and pager views. Album picks and
 * crops of local items go through the image picker with request code 1003 and come back through
 * onActivityResult. The callback is resolved in onAttach and cleared in onDetach, so each forward
 * to it is a safe call.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.BgFragmentAdapter
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.editor.module.bean.CategoryItem
import com.dralavo.davinci.util.StatisticUtils
import java.io.File

class BgMainFragment : DeBaseFragment(), BgListFragment.OnBgSelectedListener {

    companion object {

        @JvmStatic
        fun newInstance(): BgMainFragment = BgMainFragment()
    }

    /**
     * Either the parent fragment or the host context, whichever implements BgCallback; null once
     * detached.
     */
    private var callback: BgCallback? = null
    /**
     * Null until onViewCreated; its page count is read as 0 while null.
     */
    private var adapter: BgFragmentAdapter? = null
    /**
     * Scoped to the host activity, so any other fragment of that activity asking for
     * BackgroundViewModel gets this same instance.
     */
    private val viewModel: BackgroundViewModel by activityViewModels()

    /**
     * Implemented by the parent fragment or activity to receive the outcome of a background
     * choice.
     */
    interface BgCallback {
        fun onBgSelected(item: BgItem, bgFile: File, maskFile: File?)

        fun onChooseBgFromAlbum(path: String)

        fun onRemoveBgItemClick()
    }

    /**
     * A null result, or a status matching no branch, leaves the views as they are.
     */
    private fun observeLoadState() {
        viewModel.loadState.observe(viewLifecycleOwner, Observer { loadResult ->
            when (loadResult?.status) {
                // loading
                2 -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                }
                // loaded
                0 -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.GONE
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                }
                // failed
                1 -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.retryBtn).visibility = View.VISIBLE
                    requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.VISIBLE
                }
            }
        })
    }

    private fun initListeners() {
        // A null list is ignored; otherwise the pages are replaced and the tab strip is redrawn to
        // match them.
        viewModel.categories.observe(viewLifecycleOwner, Observer<ArrayList<CategoryItem>?> { t ->
            if (t != null) {
                adapter?.setData(t)
                // notify data changed
                requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).notifyDataSetChanged()

                // With more than one page the pager jumps to index 1 without animation, e.g. three
                // categories open on the second tab; a single page stays on index 0.
                if ((adapter?.count ?: 0) > 1) {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
                }
            }
        })

        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Logs the category click under the selected page's title.
                StatisticUtils
                    .onEvent("DavinciBgSelectCategoryClick", adapter?.getPageTitle(position)?.toString() ?: throw NullPointerException())
            }

            override fun onTabReselect(position: Int) {
            }

        })

        requireView().findViewById<TextView>(R.id.retryBtn).setOnClickListener {
            observeLoadState()
        }
    }

    /**
     * Only asks the view model to refresh once at least one page exists; before that the call does
     * nothing.
     */
    fun refreshBgList() {
        if ((adapter?.count ?: 0) > 0) {
            viewModel.refreshEvent.value = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1003 is the request code that onChooseFromLocal and onLocalItemSelected pass to the
        // picker, so only their results are handled here.
        if (requestCode == 1003) {
            DavinciComponents.Provider.provideImagePicker()?.let {
                val picturePath = it.parseImagePickerResult(requestCode, resultCode, data)
                // A null path means no image came back: the host is not called, but the click
                // event is still logged.
                if (picturePath != null) {
                    callback?.onChooseBgFromAlbum(picturePath)
                }
                StatisticUtils.onEvent("DavinciLocalCutClick")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is tried first, then the context; if neither implements BgCallback,
        // attaching fails with a RuntimeException.
        callback = parentFragment?.takeIf { it is BgCallback }?.run { this } as BgCallback?
                ?: (context as? BgCallback
                ?: throw RuntimeException(
                    parentFragment.toString() + " or " + context.toString() + " must implementation " + BgCallback::class.java.name))
    }

    /**
     * Clears the current selection before opening the picker, so no preset stays highlighted while
     * an album image is being chosen.
     */
    override fun onChooseFromLocal() {
        viewModel.selectBgItem(null)
        DavinciComponents.Provider.provideImagePicker()?.startImagePickerForResult(
            this,
            3,
            false,
            0,
            true,
            0f,
            1003
        )
    }

    /**
     * Clears the selection in the view model, then tells the host to remove the background.
     */
    override fun onClearBgClicked() {
        viewModel.selectBgItem(null)
        callback?.onRemoveBgItemClick()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_bg_main, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the reference keeps later results from reaching a host this fragment has left.
        callback = null
    }

    /**
     * Records the choice in the shared view model first, then hands the item and its files to the
     * host.
     */
    override fun onItemSelected(item: BgItem, bgFile: File, maskFile: File?) {
        viewModel.selectBgItem(item)
        callback?.onBgSelected(item, bgFile, maskFile)
    }

    override fun onLocalItemSelected(item: BgItem) {
        viewModel.selectBgItem(null)
        // Opens the cropper on the item's local file, or on an empty path when there is none; the
        // result comes back through onActivityResult.
        DavinciComponents.Provider.provideImagePicker()?.startCropImageForResult(this, item.localUrl ?: "", 1003)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built on childFragmentManager, so the category pages are child fragments of this one.
        adapter = BgFragmentAdapter(childFragmentManager, 1)

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // The pager gets its adapter before the tab strip is bound to it.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))

        // The pager stays hidden and the spinner shown until the load state reports a result.
        requireView().findViewById<ViewPager>(R.id.viewPager).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        initListeners()
        observeLoadState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
