/*
 * Shows a paged music list for the category passed in the arguments, using a pull-to-refresh
 * layout over a RecyclerView. onViewCreated builds the adapter, wires the listeners and then
 * triggers a refresh. A refresh is throttled to once every 3 seconds, resets the cursor and
 * replaces the list. A load-more continues from the stored cursor and appends to the list. Both
 * kinds of load reach onFetch, which ignores results for other categories, and the isLoadMore flag
 * decides whether the list is replaced or appended. Tapping a clip opens a clip dialog whose done
 * action returns the choice through the host activity.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicCategory
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.security.InvalidParameterException
import tv.athena.klog.api.KLog

/**
 * 分类音乐列表的 Fragment
 */
class MusicCategoryFragment : MSBaseFragment() {

    companion object {

        /**
         * Argument key: newInstance writes the category under it, and onCreate reads it back.
         */
        private const val EXTRA_CATEGORY = "musicstoretypefragment_extra_category"

        var TAG = "MusicCategoryFragment"

        /**
         * 创建新实例
         */
        fun newInstance(navInfo: MusicCategory?): MusicCategoryFragment {
            // A null category is accepted here, but onCreate then throws InvalidParameterException
            // when the fragment is created.
            val fragment = MusicCategoryFragment()
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_CATEGORY, navInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mCategory: MusicCategory
    /**
     * Copied from mCategory.id in onCreate, and compared with the categoryId of every result so
     * that responses for another category are dropped.
     */
    private var categoryId: Int = 0

    /**
     * 滚动数据，页数
     */
    private var nextCursor: Long? = null
    /**
     * loadMoreData sets this to true and refreshData sets it to false; onFetchMusicListSuccess
     * reads it to choose between appending and replacing.
     */
    private var isLoadMore: Boolean = false
    private var mAdapter: MusicFeaturedAdapter? = null
    private val mViewModel: MusicStoreViewModel by viewModels()

    /**
     * 记录数据上次刷新的时间
     */
    private var lastRefreshTime: Long = 0

    /**
     * Passed to the clip dialog; a done action forwards the item, start time and duration to the
     * host, which is cast to MSBaseActivity.
     */
    private val mOnMusicActionListener = object : OnMusicActionListener {
        override fun onMusicActionDone(item: MusicItem, startTime: Int, duration: Int) {
            (activity as MSBaseActivity?)?.returnResult(item, startTime, duration)
        }

        // Closing the dialog needs no action in this list.
        override fun onMusicActionClose(item: MusicItem, duration: Int) {}
    }

    private fun hideStatus() {
        view?.findViewById<FrameLayout>(R.id.statusLayout)?.isVisible = false
    }

    private fun initData() {
        // autoRefresh goes through the refresh listener set in initListeners, so that listener
        // must already be attached; onViewCreated runs them in this order.
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
    }

    private fun initListeners() {
        // Retry goes through the same refresh listener, so the last refresh time is cleared
        // first to let the retry fetch.
        view?.findViewById<ImageView>(R.id.statusBtn)?.setOnClickListener {
            hideStatus()
            lastRefreshTime = 0
            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
        }

        view?.findViewById<ImageView>(R.id.titleBarLeftBtn)?.setOnClickListener {
            activity?.onBackPressed()
        }

        // Auto load-more is enabled in initViews, so this fires when the list reaches its end.
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                ?.setOnLoadMoreListener {
                    loadMoreData()
                }

        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                ?.setOnRefreshListener {
                    // Example: a refresh at t=10000 stores 10000; a pull at 12000 gives a gap of
                    // 2000, so only the spinner is closed; a pull at 13500 gives 3500 and fetches.
                    // With lastRefreshTime 0, the first refresh always fetches.
                    val timeGap = System.currentTimeMillis() - lastRefreshTime
                    if (timeGap < 3000) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    } else {
                        lastRefreshTime = System.currentTimeMillis()
                        refreshData()
                    }
                }
    }

    private fun initViews() {
        // The adapter takes the host activity as MSBaseActivity, and clip taps go to onMusicClip.
        mAdapter = MusicFeaturedAdapter(
                activity as MSBaseActivity, object : OnMusicClipListener {
            override fun onClipClick(item: MusicItem) {
                onMusicClip(item)
            }
        })

        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

        // 打开自动加载更多和刷新
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableAutoLoadMore(true)
        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(true)
    }

    private fun loadMoreData() {
        isLoadMore = true
        // Continues from the nextCursor saved by the last successful result; the result is handled
        // by onFetch.
        mViewModel.fetchMusicList(categoryId, nextCursor).observe(viewLifecycleOwner, Observer {
            onFetch(it)
        })
    }

    private fun onFetch(it: MSLoadStatus<MusicListData>) {
        // 0: 成功, 2: 失败
        when (it.status) {
            0 -> onFetchMusicListSuccess(it.data)
            2 -> (onFetchMusicListError(it.data?.categoryId, it.message))
        }
    }

    private fun onFetchMusicListError(catId: Int?, message: String?) {
        KLog.debug(TAG, "onFetchMusicListError() called with: catId = $catId, message = $message")
        // Handles a failure only when its data names this fragment's category; otherwise nothing
        // here runs.
        catId?.takeIf { categoryId == it }?.run {
            message?.let {
                tv.athena.util.toast.ToastUtil.showToast(message)
            }
            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
            if (mAdapter?.data != null && mAdapter?.data?.size ?: 0 > 0) {
                //如果数据不为空,结束加载更多
                view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                return
            }
            //如果数据为空,显示没有更多数据并显示加载失败
            view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
            showLoadDataError()
        }
    }

    private fun onFetchMusicListSuccess(data: MusicListData?) {
        // A result for another category is dropped entirely, so the spinners and the list stay as
        // they are.
        data?.takeIf {
            categoryId == it.categoryId
        }
                ?.run {
                    hideStatus()
                    view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    // On the last page, further loading is marked as finished; otherwise load-more
                    // is re-enabled and the pending load is closed as successful.
                    if (data.isEnd) {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
                    }else {
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableLoadMore(true)
                        view?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(true)
                    }
                    // Saved before the list changes, so the next loadMoreData continues from this
                    // page.
                    this@MusicCategoryFragment.nextCursor = data.nextCursor
                    if (!isLoadMore) {
                        mAdapter?.setNewData(data.dataList)
                    } else {
                        // An empty or null page leaves the list as it is when appending.
                        data.dataList?.takeIf {
                            it.isNotEmpty()
                        }?.run {
                            mAdapter?.addData(this)
                        }
                    }

                    // Checked after both replacing and appending, so an empty first page shows the
                    // empty state.
                    if (mAdapter?.data?.isEmpty() == true) {
                        showEmptyView()
                    }
                }
    }

    private fun onMusicClip(item: MusicItem) {
        // Repeated taps within MusicStoreUtils' fast-click window are ignored.
        if (MusicStoreUtils.isFastClick()) {
            return
        }
        // The dialog opens only when musicPath is non-null and non-empty and no dialog with this
        // tag is already attached; a null path makes the chain null.
        item.musicPath?.isNotEmpty()?.takeIf {
            it == true && (childFragmentManager.findFragmentByTag("MusicClipComponent") == null)
        }
                ?.run {
                    // The clip length comes from MSServices.launchOption.clipDurationS.
                    val clipFragment = MusicClipComponent.newInstance(item, MSServices.launchOption.clipDurationS, mOnMusicActionListener)
                    clipFragment.show(childFragmentManager, "MusicClipComponent")
                }
    }

    private fun refreshData() {
        // A refresh starts again from the first page, with a null cursor, and any playing audio is
        // stopped before the list reloads.
        isLoadMore = false
        nextCursor = null
        MSAudioPlayer.stop()
        mViewModel.fetchMusicList(categoryId, nextCursor).observe(viewLifecycleOwner, Observer {
            onFetch(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // A bundle without a category makes the fragment fail at creation time.
            getParcelable<MusicCategory>(EXTRA_CATEGORY)?.run {
                mCategory = this
                categoryId = mCategory.id
            } ?: let {
                //no category
                throw InvalidParameterException("category is null.")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.music_store_fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views must exist before the listeners use them, and the listeners must exist before
        // initData triggers a refresh.
        initViews()
        initListeners()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter is released when the fragment is destroyed, not when its view is destroyed.
        mAdapter?.onDestroy()
    }

    private fun showEmptyView() {
        // When the fragment is no longer attached, the status views are left as they are.
        if (!isAdded) {
            return
        }
        view?.findViewById<FrameLayout>(R.id.statusLayout)?.visibility = View.VISIBLE
        // The empty state shows only the text; the icon stays hidden.
        view?.findViewById<ImageView>(R.id.statusIv)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.statusTv)?.setText(R.string.music_store_search_no_data)
        view?.findViewById<ImageView>(R.id.statusIv)?.setImageResource(R.drawable.music_store_img_empty)
    }

    private fun showLoadDataError() {
        if (!isAdded) {
            return
        }
        view?.findViewById<FrameLayout>(R.id.statusLayout)?.visibility = View.VISIBLE
        // The error state shows the network icon and the retry text; statusBtn, wired in
        // initListeners, hides the layout and refreshes.
        view?.findViewById<ImageView>(R.id.statusIv)?.visibility = android.view.View.VISIBLE
        view?.findViewById<TextView>(R.id.statusTv)?.setText(R.string.music_store_load_fail_and_retry)
        view?.findViewById<ImageView>(R.id.statusIv)?.setImageResource(R.drawable.music_store_network)
    }
}
