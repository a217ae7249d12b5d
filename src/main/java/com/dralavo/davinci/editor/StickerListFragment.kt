/*
 * Shows one sticker category as a horizontal list that loads more pages as it scrolls. onAttach
 * finds the listener and onCreate reads the category and album-entry flag from the arguments.
 * onViewCreated then sets up the adapter and asks for page 1. Each page request reports its status
 * through a LiveData from the shared view model, while the sticker list itself arrives through
 * stickerList(categoryType) and replaces the adapter data. The loading flag lets only one request
 * run at a time, and page remembers the last page that loaded. Sticker downloads go through
 * DeBitmapLoader tagged with this fragment's hashCode, so onDestroy can cancel them.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.StickerListAdapter
import com.dralavo.davinci.editor.module.LoadResult
import com.dralavo.davinci.editor.module.StickerViewModel
import com.dralavo.davinci.editor.module.bean.StickerItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.LoadMoreView2
import com.dralavo.widget.MultiStatusView
import java.io.File

/**
 * One page of the sticker panel: the stickers of a category, loaded page by page as the list is
 * scrolled. A tapped sticker is downloaded (once, then taken from the cache) and handed to the
 * parent, which puts it on the canvas.
 */
class StickerListFragment : Fragment() {

    /**
     * onAttach checks the parent fragment for this interface first, then the host activity.
     */
    interface OnStickerSelectedListener {
        /** A server sticker whose picture is now in [imageFile]. */
        fun onItemSelected(item: StickerItem, imageFile: File)

        /** The "from album" entry. */
        fun onChooseFromLocal()
    }

    /**
     * Stays empty when the argument is missing, and then loadPage never sends a request.
     */
    private var categoryType: String = ""
    /**
     * When true, a type-2 cell is put first, which moves every server sticker one position along
     * in adapter.data.
     */
    private var showLocalEntry = false
    private var listener: OnStickerSelectedListener? = null
    /**
     * Inflated apart from the list and handed to the adapter as its empty view. It is set to 1
     * while page 1 loads, 0 once page 1 has loaded and 2 if page 1 failed.
     */
    private var statusView: MultiStatusView? = null
    /**
     * True from the start of a request until its LOADED or FAILED result. Load-more calls that
     * come in meanwhile are dropped.
     */
    private var loading = false
    /**
     * Moves forward only on LOADED. If page 3 fails, page is still 2, so the next load-more asks
     * for page 3 again.
     */
    private var page = 1

    /** Shared with the panel (StickerMainFragment), which holds the categories. */
    private val viewModel: StickerViewModel by viewModels({ requireParentFragment() })
    /**
     * Created on first use. It takes this fragment so that its Glide loads follow the fragment's
     * lifecycle.
     */
    private val adapter by lazy { StickerListAdapter(this) }

    /**
     * Looked up again on every access. requireView throws when there is no view, so use this only
     * between onCreateView and the view's destruction.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)

    /**
     * Throws when neither the parent fragment nor the context implements the listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        listener = when {
            parent is OnStickerSelectedListener -> parent
            context is OnStickerSelectedListener -> context
            else -> throw RuntimeException("$parent or $context must implementation ${OnStickerSelectedListener::class.java.name}")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Without arguments the defaults stay: no category and no album entry.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            categoryType = it.getString(ARG_CATEGORY_TYPE) ?: ""
            showLocalEntry = it.getBoolean(ARG_SHOW_LOCAL_ENTRY)
        }
    }

    /**
     * The status view is inflated against the container but not attached to it, because the
     * adapter shows it as its empty view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView
        return inflater.inflate(R.layout.de_fragment_background_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        statusView?.setStatus(0)
        adapter.setEmptyView(statusView)
        adapter.setLoadMoreView(LoadMoreView2())
        recyclerView.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter

        // Every non-null emission clears adapter.data and fills it again. The list it carries must
        // therefore hold every sticker to show, not just the newest page. The album entry is added
        // back at index 0 each time.
        viewModel.stickerList(categoryType).observe(viewLifecycleOwner, Observer<ArrayList<StickerItem>> { list ->
            if (list != null) {
                adapter.data.clear()
                if (showLocalEntry) {
                    adapter.data.add(StickerItem().apply { type = 2 })
                }
                adapter.data.addAll(list)
                adapter.notifyDataSetChanged()
            }
        })

        // position indexes adapter.data directly, album entry included. getOrNull ignores a
        // position that no longer exists, and types other than 0 and 2 do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data.getOrNull(position) ?: return@setOnItemClickListener
            when (item.type) {
                2 -> listener?.onChooseFromLocal()
                0 -> handleItemSelected(item)
            }
        }
        // Load-more asks for the page after the last one that loaded. The recyclerView is passed
        // so the adapter can trigger this while scrolling.
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { loadPage(page + 1) }, recyclerView)

        loadPage(1)
    }

    /**
     * Cancels every download started by handleItemSelected, because those were tagged with the
     * same hashCode.
     */
    override fun onDestroy() {
        super.onDestroy()
        DeBitmapLoader.cancelByTag(this.hashCode())
    }

    /**
     * Observes a new LiveData on each call. A null status or any status other than LOADED or
     * FAILED is ignored and leaves loading true. Page 1 reports through the status view, later
     * pages through the adapter's load-more footer.
     */
    private fun loadPage(targetPage: Int) {
        if (loading || categoryType.isEmpty()) return
        loading = true
        if (targetPage <= 1) statusView?.setStatus(1)
        viewModel.loadStickerList(categoryType, targetPage).observe(viewLifecycleOwner, Observer<LoadResult> {
            when (it?.status) {
                LoadResult.LOADED -> {
                    loading = false
                    page = targetPage
                    if (targetPage > 1) adapter.loadMoreComplete() else statusView?.setStatus(0)
                    // Also covers page 1. For example, with totalPage 1 the first load already
                    // calls loadMoreEnd, and the adapter then stops asking for more.
                    if (targetPage >= it.totalPage) adapter.loadMoreEnd()
                }
                LoadResult.FAILED -> {
                    loading = false
                    if (targetPage > 1) adapter.loadMoreFail() else statusView?.setStatus(2)
                }
            }
        })
    }

    /**
     * Refreshes the cells so the spinner follows isLoading. It then gives the listener the first
     * item whose imageUrl matches. If that item is no longer in the data, nothing is delivered.
     */
    private val loadListener = object : DeBitmapLoader.DeLoadListener {
        override fun onSuccess(url: String, filepath: String) {
            adapter.notifyDataSetChanged()
            adapter.data.firstOrNull { it.imageUrl == url }?.let { listener?.onItemSelected(it, File(filepath)) }
        }

        override fun onFailed(url: String, e: Exception) = adapter.notifyDataSetChanged()

        override fun onProgress(url: String, progress: Int) {}
    }

    /**
     * URLs that are null or not network URLs are ignored. A cached picture goes to the listener at
     * once. A download already running is not started twice. A new download is started and the
     * list is refreshed so the cell shows its spinner.
     */
    private fun handleItemSelected(item: StickerItem) {
        val url = item.imageUrl
        if (url == null || !URLUtil.isNetworkUrl(url)) return
        if (DeBitmapLoader.isCached(url)) {
            listener?.onItemSelected(item, DeBitmapLoader.getCacheFile(url))
        } else if (!DeBitmapLoader.isLoading(url)) {
            DeBitmapLoader.load(this.hashCode(), url, loadListener)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * newInstance stores the arguments under these keys, and onCreate reads them back.
     */
    companion object {
        private const val ARG_CATEGORY_TYPE = "category_type"
        private const val ARG_SHOW_LOCAL_ENTRY = "show_local_entry"

        @JvmStatic
        fun newInstance(categoryType: String, showLocalEntry: Boolean): StickerListFragment {
            return StickerListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CATEGORY_TYPE, categoryType)
                    putBoolean(ARG_SHOW_LOCAL_ENTRY, showLocalEntry)
                }
            }
        }
    }
}
