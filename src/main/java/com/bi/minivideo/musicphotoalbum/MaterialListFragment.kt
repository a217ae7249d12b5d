/*
 * Shows a horizontal, paged list of materials, downloads a tapped material when it isn't on disk
 * yet, and reports the selection to a listener. The list arrives through fragment arguments or
 * setData, and further pages come from MaterialSearchRepository as the user scrolls, with
 * currentPage and totalPage deciding when paging stops. A tap goes through onFilterClick, which
 * either selects a downloaded item at once or starts downloadMaterial, whose completion calls
 * selectFilter only if that item is still the selected one. filterList, selectedFilterIndex and
 * the downloading flag are shared by these paths, and selection and progress updates reach the
 * adapter as payload maps.
 */
package com.bi.minivideo.musicphotoalbum

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.duowan.bi.entity.MaterialItem
import com.bi.baseui.utils.ToastUtil
import com.bi.musicphotoalbum.MsFixLinearLayoutManager
import com.bi.musicphotoalbum.R
import com.bi.musicphotoalbum.bean.MsResizeMediaInfo
import com.bi.musicphotoalbum.repo.MaterialSearchRepository
import com.bi.musicphotoalbum.repo.SearchMaterialsult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dralavo.commonutil.util.net.NetworkUtils
import com.yy.mobile.http.download.DownloadMgr
import com.yy.mobile.http.download.FileInfo

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import tv.athena.klog.api.KLog

class MaterialListFragment : Fragment() {

    /**
     * Position of the current selection in filterList; it moves as soon as a tap is accepted,
     * before any download ends.
     */
    private var selectedFilterIndex = 0
    private var filterItemClickListener: OnFilterItemClickListener? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: FilterListAdapter? = null

    /**
     * True while a download runs; blocks taps on other undownloaded items until success or failure
     * clears it.
     */
    private var downloading = false
    private var downloadDisposable: Disposable? = null
    /**
     * Next page to request; the first load-more asks for page 2, and setData resets it to 2.
     */
    private var currentPage = 2
    /**
     * With the default of 1, currentPage 2 already exceeds it, so load-more ends without any
     * request.
     */
    private var totalPage = 1

    fun getSelectedFilterIndex(): Int {
        return selectedFilterIndex
    }

    private var filterList = ArrayList<MaterialItem>()
    /**
     * Sent with every page request to the search repository.
     */
    private var resizeInfoList = ArrayList<MsResizeMediaInfo>()

    /**
     * Reads the list, resize info and page count from the arguments; without arguments the
     * defaults stay.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments == null) return
        val args = arguments
        filterList = args!!.getSerializable(PARAM_FILTER_LIST) as ArrayList<MaterialItem>
        resizeInfoList = args.getParcelableArrayList(PARAM_RESIZE_INFO)!!
        totalPage = args.getInt(PARAM_TOTAL_PAGE, 1)
        adapter?.replaceData(filterList)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_filter_list, container, false)
        recyclerView = view.findViewById(R.id.filter_list)
        recyclerView?.layoutManager = MsFixLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // The adapter keeps its own list: load-more adds each page to it and to filterList once.
        adapter = FilterListAdapter(ArrayList(filterList))
        // A tap is handled for a valid position that is either a different item or one not yet
        // downloaded, so tapping the selected, downloaded item does nothing, while tapping it
        // again after a failed download retries.
        adapter?.setOnItemClickListener { _adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int ->
            if (i != -1 && (selectedFilterIndex != i || !filterList[i].isDownloaded)) {
                onFilterClick(i)
            }
        }
        // Load-more fires when 10 items from the end are reached.
        adapter?.setPreLoadNumber(10)
        adapter?.setLoadMoreView(MaterialLoadMoreView())
        adapter?.setOnLoadMoreListener({
            // Example with totalPage 3: pages 2 and 3 are fetched, currentPage becomes 4 and the
            // adapter is told loading has ended.
            if (currentPage > totalPage) {
                KLog.warn("FilterListFragment", "下次请求页数:$currentPage 大于总页数:$totalPage ，不再继续请求网络")
                adapter?.loadMoreEnd()
            } else {
                MaterialSearchRepository.searchMatchingMaterials(resizeInfoList, currentPage).subscribe({ searchMaterialsult: SearchMaterialsult ->
                    val (_, _, data) = searchMaterialsult
                    val list = data?.list
                    // An empty or missing page adds nothing, yet currentPage still advances below.
                    if (list != null && list.isNotEmpty()) {
                        adapter?.addData(list)
                        filterList.addAll(list)
                    }
                    KLog.warn("FilterListFragment", "网络请求成功，获取到数据:$data")
                    currentPage++
                    if (currentPage > totalPage) {
                        KLog.warn("FilterListFragment", "下次请求页数:$currentPage 大于总页数:$totalPage ，不再继续请求网络")
                        adapter?.loadMoreEnd()
                    } else {
                        adapter?.loadMoreComplete()
                    }
                }) { e1: Throwable ->
                    e1.printStackTrace()
                    adapter?.loadMoreFail()
                    KLog.warn("FilterListFragment", "网络请求失败，原因:" + e1.message)
                }
            }
        }, recyclerView)
        recyclerView?.adapter = adapter
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops download callbacks from touching the adapter once the fragment is destroyed.
        downloadDisposable?.let {
            if (!it.isDisposed) {
                downloadDisposable?.dispose()
            }
        }
    }

    /**
     * Marks the item selected, asks for a partial rebind of that row, then reports item and index
     * to the listener.
     */
    private fun selectFilter(index: Int) {
        val item = filterList[index]
        item.selected = true

        val payloads = hashMapOf<String, Any>(
            "PAYLOAD_EVENT" to PAYLOAD_SELECTION,
            "PAYLOAD_PARAM" to true
        )
        adapter?.notifyItemChanged(index, payloads)
        if (filterItemClickListener != null) {
            filterItemClickListener!!.onFilterItemClick(item, index)
        }
    }

    /**
     * Replaces the list and resets selection to index 0 and paging to page 2; the adapter is
     * updated only once the view exists.
     */
    fun setData(items: ArrayList<MaterialItem>, resizeInfo: ArrayList<MsResizeMediaInfo>, totalPage: Int) {
        filterList = items
        selectedFilterIndex = 0
        currentPage = 2
        KLog.debug("MaterialListFragment", "filterListView %s, filterListAdapter %s", recyclerView, adapter)
        if (recyclerView != null) {
            adapter?.replaceData(items)
            // The new set's page 2 is asked for again, even when the old set's pages had ended.
            adapter?.loadMoreComplete()
        }
        resizeInfoList = resizeInfo
        this.totalPage = totalPage
    }

    fun setOnFilterItemClickListener(onFilterItemClickListener: OnFilterItemClickListener) {
        filterItemClickListener = onFilterItemClickListener
    }

    interface OnFilterItemClickListener {
        fun onFilterItemClick(filterItem: MaterialItem, index: Int)
    }

    /**
     * Clears the old row's selection, then either selects a downloaded item at once or downloads
     * it.
     */
    fun onFilterClick(index: Int) {
        val item = filterList[index]
        // Only one undownloaded material may be fetched at a time
        if (!item.isDownloaded) {
            if (downloading) {
                return
            }
        }
        filterList[selectedFilterIndex].selected = false
        val payloads = hashMapOf<String, Any>(
            "PAYLOAD_EVENT" to PAYLOAD_SELECTION,
            "PAYLOAD_PARAM" to false
        )
        adapter?.notifyItemChanged(selectedFilterIndex, payloads)
        selectedFilterIndex = index
        if (item.isDownloaded) {
            selectFilter(index)
        } else {
            downloadMaterial(item)
        }
    }

    /**
     * A network type of -1 skips the download with a toast.
     */
    private fun downloadMaterial(item: MaterialItem) {
        if (NetworkUtils.getNetworkType() == -1){
            ToastUtil.show(R.string.str_null_network)
            return
        }
        KLog.info("FilterListFragment", "downloadMaterial")
        downloading = true
        // Downloads on the io scheduler and handles each progress event on the main thread.
        downloadDisposable = DownloadMgr.getIns().downloadWithProgress(item.resourceURL(), item.resourcePath())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { fileInfo: FileInfo ->
                KLog.info("FilterListFragment", "download progress " + fileInfo.mProgress)
                item.progress = fileInfo.mProgress
                val payloads = hashMapOf<String, Any>(
                    "PAYLOAD_EVENT" to PAYLOAD_PROGRESS,
                    "PAYLOAD_PARAM" to fileInfo.mProgress
                )
                // The row is found by equality with indexOf on each event rather than by a stored
                // position.
                adapter?.notifyItemChanged(filterList.indexOf(item), payloads)
                // The flag is cleared before the selection check so a new download may start even
                // when this item is no longer selected.
                if (fileInfo.mIsDone) {
                    KLog.info("FilterListFragment", "download finished")
                    downloading = false
                    // Apply the material only if it is still the selected one
                    if (item == filterList[selectedFilterIndex]) {
                        selectFilter(selectedFilterIndex)
                    }
                }
            }, Consumer { throwable: Throwable? ->
                downloading = false
                ToastUtil.show(R.string.music_album_download_failed)
                adapter?.notifyItemChanged(filterList.indexOf(item))
            })
    }

    /**
     * Argument keys for onCreate, and the event values carried under PAYLOAD_EVENT.
     */
    companion object {
        private const val PARAM_FILTER_LIST = "PARAM_FILTER_LIST"
        private const val PARAM_RESIZE_INFO = "PARAM_RESIZE_INFO"
        private const val PARAM_TOTAL_PAGE = "PARAM_TOTAL_PAGE"
        private const val PAYLOAD_PROGRESS = "progress"
        private const val PAYLOAD_SELECTION = "selection"
    }
}
