/*
 * Shows one background category as a horizontal list and reports the user's pick to a host
 * implementing OnBgSelectedListener, which is the parent fragment or else the activity. Arguments
 * from newInstance set the category and two flags in onCreate. onViewCreated then wires the
 * adapter, registers observers and starts either a local load or a paged remote load. Rows come
 * only from the bgList LiveData of the activity-scoped BackgroundViewModel, so the load methods
 * only start loading and drive the status and load-more views. Picking a remote item caches its
 * background and optional mask through DeBitmapLoader, and the host is called once both files are
 * cached.
 */
package com.dralavo.davinci.editor

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.BgListAdapter
import com.dralavo.davinci.editor.module.BackgroundViewModel
import com.dralavo.davinci.editor.module.LoadResult
import com.dralavo.davinci.editor.module.bean.BgItem
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.util.StatisticUtils
import com.dralavo.davinci.widget.LoadMoreView2
import com.dralavo.widget.MultiStatusView
import java.io.File

/**
 * A simple [Fragment] subclass.
 * Use the [BgListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BgListFragment : Fragment() {

    /**
     * Used with !! as the key for every view-model call, so it must be set by onCreate before the
     * view is created.
     */
    private var categoryType: String? = null // 背景分类

    /**
     * Inflated apart from the fragment layout and handed to the adapter as its empty view; the
     * load methods switch its numeric status.
     */
    private var statusView: MultiStatusView? = null
    private var listener: OnBgSelectedListener? = null
    /**
     * Set before a request starts and cleared by the first result the observer receives, so a
     * load-more or permission callback cannot start a second request meanwhile.
     */
    private var loading = false // 是否正在请求数据
    /**
     * When true, two fixed entries are prepended, loading goes through loadBackgrounds, and
     * load-more never requests another page.
     */
    private var showLocalEntry = false // 是否显示"清除背景"和"本地相册"
    /**
     * Consumed once: it is reset in the first non-null list emission, so later emissions never
     * reselect.
     */
    private var loadFirstBg = false // 是否默认选中第一项背景

    /**
     * Scoped to the activity, so selection and lists are shared with other fragments of that
     * activity.
     */
    private val viewModel: BackgroundViewModel by activityViewModels()
    /**
     * Created with the fragment instance, so the same adapter is reattached whenever the view is
     * recreated.
     */
    private val adapter: BgListAdapter = BgListAdapter(this)

    /**
     * Last page that returned status 0; load-more asks for page + 1.
     */
    private var page = 1

    /**
     * Looks the view up on every access; requireView throws before onCreateView returns a view or
     * after the view is destroyed.
     */
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)


    /**
     * The parent fragment wins over the activity; if neither implements the listener, attaching
     * fails with an exception.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        listener = if (parent is OnBgSelectedListener) {
            parent
        } else if (context is OnBgSelectedListener) {
            context
        } else {
            throw RuntimeException("$parent or $context must implementation ${OnBgSelectedListener::class.java.name}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // If no arguments bundle is set, this block is skipped and all three fields keep their
            // defaults.
            categoryType = it.getString(ARG_CATEGORY_TYPE) ?: throw Exception("categoryType 不能为空!")
            showLocalEntry = it.getBoolean(ARG_SHOW_LOCAL_ENTRY)
            loadFirstBg = it.getBoolean(ARG_LOAD_FIRST_BG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        statusView = inflater.inflate(R.layout.de_status_view, container, false) as MultiStatusView
        return inflater.inflate(R.layout.de_fragment_background_list, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels downloads started by handleItemSelected, which tags them with this same
        // hashCode.
        DeBitmapLoader.cancelByTag(this.hashCode())
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that download callbacks arriving after detach reach no host, since every call
        // uses listener?.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        statusView?.setStatus(0)
        adapter.setEmptyView(statusView)
        adapter.setLoadMoreView(LoadMoreView2())
        recyclerView.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        recyclerView.adapter = adapter

        initListeners()

        // Local mode only loads if storage permission is already granted; otherwise the
        // storagePermission observer retries later.
        if (showLocalEntry) {
            loadBackgrounds()
        } else {
            loadPage(page)
        }
    }

    private fun initListeners() {

        // 监听背景列表变化
        viewModel.bgList(categoryType!!).observe(viewLifecycleOwner, Observer<ArrayList<BgItem>> { bgList ->
            if (bgList != null) {
                // Each emission rebuilds the whole row list in place, then one
                // notifyDataSetChanged refreshes it.
                adapter.data.clear()

                if (showLocalEntry) {
                    // Album entry (type 2) lands at position 0 and clear entry (type 1) at
                    // position 1; the click handler dispatches on these types.
                    adapter.data.add(BgItem().apply { type = 2 })
                    adapter.data.add(BgItem().apply { type = 1 })
                }

                // Selects the first item of bgList, not of adapter.data, so the two fixed entries
                // are never auto-selected.
                if (loadFirstBg) {
                    loadFirstBg = false
                    bgList.firstOrNull()?.let {
                        handleItemSelected(it)
                    }
                }

                adapter.data.addAll(bgList)
                adapter.notifyDataSetChanged()
            }
        })

        // 监听列表Item点击事件
        adapter.setOnItemClickListener { _, _, position ->
            if (position in 0 until adapter.data.size) {
                val item = adapter.data[position]
                // Type 0 goes through the download path, type 3 is handed straight to the host;
                // any other type is ignored.
                when (item?.type) {
                    1 -> {
                        listener?.onClearBgClicked()
                        StatisticUtils.onEvent("DavinciClearBg")
                    }
                    2 -> {
                        listener?.onChooseFromLocal()
                        StatisticUtils.onEvent("DavinciAlbumClick")
                    }
                    0 -> handleItemSelected(item)
                    3 -> {
                        listener?.onLocalItemSelected(item)
                        StatisticUtils.onEvent("DavinciLocalClick")
                    }
                }
            }
        }

        // 上拉加载更多
        adapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Local lists come as one batch, so load-more does nothing here.
            if (!showLocalEntry) {
                loadPage(page + 1)
            }
        }, recyclerView)

        // 观察本地背景列表获取权限情况
        viewModel.storagePermission().observe(this@BgListFragment.viewLifecycleOwner, Observer<Boolean> {
            // Reacts to every emission whatever the Boolean holds; loadBackgrounds rechecks the
            // permission itself, and rows already present stop a reload.
            if (showLocalEntry && adapter.data.isEmpty()) {
                loadBackgrounds() // 已有权限, 加载本地列表数据
            }
        })

        // 监听已选中的背景, 及时更新
        viewModel.selectedBg().observe(viewLifecycleOwner, Observer<BgItem> {
            adapter.setSelectedItem(it)
        })

    }

    /**
     * Does nothing without a context or without READ_EXTERNAL_STORAGE. The returned result only
     * drives the status views, because rows arrive through bgList.
     */
    private fun loadBackgrounds() {
        context?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (!loading) {
                    loading = true
                    statusView?.setStatus(1)
                    viewModel.loadLocalBgList(categoryType!!).observe(viewLifecycleOwner, Observer<LoadResult> {
                        loading = false
                        when (it?.status) {
                            // The local list is complete in one result, so load-more is finished
                            // and ended at once.
                            0 -> {
                                adapter.loadMoreComplete()
                                adapter.loadMoreEnd()
                            }
                            1 -> statusView?.setStatus(2)
                            2 -> statusView?.setStatus(1)
                        }
                    })
                }
            }
        }
    }

    /**
     * Page 1 reports through statusView, later pages through the adapter's load-more footer.
     */
    private fun loadPage(targetPage: Int) {
        if (!loading) {
            loading = true
            statusView?.setStatus(1)
            viewModel.loadBgList(categoryType!!, targetPage).observe(viewLifecycleOwner, Observer<LoadResult> {
                loading = false
                when (it?.status) {
                    0 -> {
                        // page advances only on status 0. For example, with page 2, a failed
                        // loadPage(3) leaves page at 2, so the next load-more asks for 3 again.
                        page = targetPage
                        if (targetPage > 1) {
                            adapter.loadMoreComplete()
                            // Example: with totalPage 3, loading page 3 ends load-more so the
                            // footer stops asking.
                            if (targetPage >= it.totalPage) {
                                adapter.loadMoreEnd()
                            }
                        } else statusView?.setStatus(0)
                    }
                    1 -> {
                        if (targetPage > 1) {
                            adapter.loadMoreFail()
                        } else statusView?.setStatus(2)
                    }
                    // For later pages this result only clears loading and leaves the footer as it
                    // is.
                    2 -> {
                        if (targetPage <= 1) statusView?.setStatus(1)
                    }
                }
            })
        }
    }

    /**
     * Shared by every download this fragment starts; each finished URL is matched back to its
     * item.
     */
    private val loadListener = object : DeBitmapLoader.DeLoadListener {

        override fun onSuccess(url: String, filepath: String) {
            adapter.notifyDataSetChanged()
            // find returns the first item whose background or mask URL equals the finished URL.
            val selected = adapter.data.find { url == it.bgUrl || url == it.maskUrl }
            selected?.let {
                if (URLUtil.isNetworkUrl(it.bgUrl)) {
                    val bgUrl: String?
                    val maskUrl: String?

                    bgUrl =  it.bgUrl
                    maskUrl = if (URLUtil.isNetworkUrl(it.maskUrl)) it.maskUrl else null

                    if (bgUrl != null) {
                        val bgCached = DeBitmapLoader.isCached(bgUrl)
                        val maskCached = maskUrl?.let { murl -> DeBitmapLoader.isCached(murl) } ?: false
                        // Whichever of the two downloads finishes last triggers the host. For
                        // example, if the background finishes while the mask is still loading,
                        // maskCached is false and nothing happens; the mask's later onSuccess then
                        // finds both cached.
                        if (bgCached && (maskUrl == null || maskCached)) {
                            val bgFile = DeBitmapLoader.getCacheFile(bgUrl)
                            val maskFile = maskUrl?.let { murl -> DeBitmapLoader.getCacheFile(murl) }
                            listener?.onItemSelected(it, bgFile, maskFile)
                        }
                    }
                }
            }
        }

        override fun onProgress(url: String, progress: Int) {}
        // A failure only refreshes the rows; the host gets no callback.
        override fun onFailed(url: String, e: Exception) = adapter.notifyDataSetChanged()
    }

    private fun handleItemSelected(item: BgItem) {
        // isNetworkUrl accepts only http and https URLs, so other background URLs are ignored and
        // other mask URLs count as no mask.
        if (URLUtil.isNetworkUrl(item.bgUrl)) {
            val bgUrl: String?
            val maskUrl: String?

            bgUrl =  item.bgUrl
            maskUrl = if (URLUtil.isNetworkUrl(item.maskUrl)) item.maskUrl else null

            if (bgUrl != null) {
                val bgCached = DeBitmapLoader.isCached(bgUrl)
                val maskCached = maskUrl?.let { DeBitmapLoader.isCached(it) } ?: false
                // If everything is already cached, the host is called at once and no download
                // starts.
                if (bgCached && (maskUrl == null || maskCached)) {
                    val bgFile = DeBitmapLoader.getCacheFile(bgUrl)
                    val maskFile = maskUrl?.let { DeBitmapLoader.getCacheFile(it) }
                    listener?.onItemSelected(item, bgFile, maskFile)
                    return
                }

                // The isLoading checks stop a repeated tap from starting a duplicate download;
                // background and mask are fetched separately.
                if (!bgCached && !DeBitmapLoader.isLoading(bgUrl)) {
                    DeBitmapLoader.load(this.hashCode(), bgUrl, loadListener)
                    adapter.notifyDataSetChanged()
                }
                if (null != maskUrl && !maskCached && !DeBitmapLoader.isLoading(maskUrl)) {
                    DeBitmapLoader.load(this.hashCode(), maskUrl, loadListener)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }


    interface OnBgSelectedListener {
        /**
         * 点击"清除背景"按钮
         */
        fun onClearBgClicked()

        /**
         * 点击"从相册选取"按钮
         */
        fun onChooseFromLocal()

        /**
         * 点击远程背景资源
         *
         * @param bgFile 下载完成的背景文件(必存在)
         * @param maskFile 下载完成的蒙层文件(不一定存在)
         */
        fun onItemSelected(item: BgItem, bgFile: File, maskFile: File?)

        /**
         * 点击本地背景资源
         */
        fun onLocalItemSelected(item: BgItem)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        /**
         * 要显示的背景分类
         */
        private const val ARG_CATEGORY_TYPE = "category_type"
        /**
         * 是否显示"清除背景"和"本地相册"按钮
         */
        private const val ARG_SHOW_LOCAL_ENTRY = "show_local_entry"
        /**
         * 是否默认选中列表中的第一项
         */
        private const val ARG_LOAD_FIRST_BG = "load_first_bg"

        /**
         * The only shown way to set the arguments that onCreate reads.
         */
        @JvmStatic fun newInstance(categoryType: String, showLocalEntry: Boolean, loadFirstBg: Boolean): BgListFragment {
            val fragment = BgListFragment()
            val args = Bundle()
            args.putString(ARG_CATEGORY_TYPE, categoryType)
            args.putBoolean(ARG_SHOW_LOCAL_ENTRY, showLocalEntry)
            args.putBoolean(ARG_LOAD_FIRST_BG, loadFirstBg)
            fragment.arguments = args
            return fragment
        }
    }
}
