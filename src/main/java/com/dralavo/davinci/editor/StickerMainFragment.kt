/*
 * Shows sticker categories from a StickerViewModel as tabs over a ViewPager of child pages, and
 * relays the user's choices to a StickerCallback host. The callback is resolved in onAttach and
 * cleared in onDetach. Child pages report through OnStickerSelectedListener. A sticker pick goes
 * straight to the callback. A "choose from local" request first launches the image picker and
 * reaches the callback only once onActivityResult yields a path. The view model's load status
 * switches the progress bar, retry button and pager on and off.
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
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerFragmentAdapter
import com.dralavo.davinci.editor.module.StickerViewModel
import com.dralavo.davinci.editor.module.bean.StickerItem
import java.io.File

class StickerMainFragment : DeBaseFragment(), StickerListFragment.OnStickerSelectedListener {

    private val viewModel: StickerViewModel by viewModels()
    private var callback: StickerCallback? = null

    private var adapter: StickerFragmentAdapter? = null

    /**
     * Each getter runs findViewById on requireView() on every access, so these work only while the
     * view exists and throw before onViewCreated or after the view is destroyed.
     */
    private val viewPager: ViewPager get() = requireView().findViewById(R.id.viewPager)
    private val tabLayout: SlidingTabLayout get() = requireView().findViewById(R.id.tabLayout)
    private val progressBar: ProgressBar get() = requireView().findViewById(R.id.progressBar)
    private val retryBtn: TextView get() = requireView().findViewById(R.id.retryBtn)

    companion object {
        @JvmStatic
        fun newInstance(): StickerMainFragment {
            return StickerMainFragment()
        }
    }

    interface StickerCallback {
        fun onStickerSelected(item: StickerItem, imageFile: File)
        fun onChooseStickerFromAlbum(imagePath: String?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.de_fragment_sticker_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With this behavior only the visible page reaches RESUMED, and the other pages stay
        // STARTED.
        adapter = StickerFragmentAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        viewPager.adapter = adapter
        tabLayout.setViewPager(viewPager)

        // The pager stays hidden and the spinner shown until the load-state observer reports a
        // status.
        viewPager.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        initListeners()
        observeLoadState()
    }

    private fun observeLoadState() {
        // A null state or an unlisted code changes nothing. On failure the pager is still shown,
        // next to the retry button, and on loading its visibility is left as it was.
        viewModel.getLoadState().observe(viewLifecycleOwner, Observer {
            // 0: loaded, 1: failed, 2: loading
            when (it?.status) {
                0 -> {
                    progressBar.visibility = View.GONE
                    retryBtn.visibility = View.GONE

                    viewPager.visibility = View.VISIBLE
                }
                1 -> {
                    progressBar.visibility = View.GONE
                    retryBtn.visibility = View.VISIBLE

                    viewPager.visibility = View.VISIBLE
                }
                2 -> {
                    progressBar.visibility = View.VISIBLE
                    retryBtn.visibility = View.GONE
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        // The parent fragment is checked first, so a fragment host that implements StickerCallback
        // wins over an activity that also implements it.
        callback = when {
            parent is StickerCallback -> {
                parent
            }
            context is StickerCallback -> {
                context
            }
            else -> {
                throw RuntimeException(
                    "$parent or $context must implementation ${StickerCallback::class.java.name}")
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onItemSelected(item: StickerItem, imageFile: File) {
        callback?.onStickerSelected(item, imageFile)
    }

    override fun onChooseFromLocal() {
        pickImageFromAlbum()
    }

    private fun pickImageFromAlbum() {
        // Nothing happens if the provider returns no picker; 387 is the request code that
        // onActivityResult matches.
        DavinciComponents.Provider.provideImagePicker()?.startImagePickerForResult(
            this, 3, false, 0, true, 0f, 387)
    }

    private fun initListeners() {
        // Each non-null category list replaces the adapter's pages, and the tab strip is then told
        // to rebuild from the pager; null emissions are ignored.
        viewModel.getCategories().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                adapter?.setItems(it)
                tabLayout.notifyDataSetChanged()
            }
        })

        retryBtn.setOnClickListener {
            observeLoadState()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked here but handed to the picker's parser, and a null path
        // ends the flow without calling back.
        if (requestCode == 387) {
            DavinciComponents.Provider.provideImagePicker()?.let {
                val imagePath = it.parseImagePickerResult(
                    requestCode, resultCode, data)
                if(imagePath != null) {
                    callback?.onChooseStickerFromAlbum(imagePath)
                }
            }
        }
    }
}
