/*
 * Shows one music category as a paged list, with a header row of other categories, pull-to-refresh
 * and load-more. A refresh or a load-more asks the view model for a page using categoryId and
 * nextCursor, and each LiveData result goes through onFetch. The success and error handlers then
 * close the SmartRefreshLayout states, fill or extend the adapter and toggle the status overlay.
 * nextCursor, isLoadMore and lastRefreshTime are shared between these paths. Tapping a clip opens
 * a MusicClipComponent dialog, and tapping a header category opens MusicCategoryActivity, whose OK
 * result is forwarded to the host activity.
 */
package com.bi.musicstore.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.bi.musicstore.music.ui.widget.MusicCategoryHeaderLayout
import com.bi.musicstore.music.utils.MSLoadStatus
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil

class MusicFeaturedFragment : MSBaseFragment() {

    /**
     * Read from the arguments in onCreate, and 0 when no category was passed; responses tagged
     * with any other category id are dropped.
     */
    private var categoryId: Int = 0

    /**
     * Null on a refresh so the fetch starts with no cursor, then replaced by each successful
     * response's nextCursor for the following load-more.
     */
    private var nextCursor: Long? = null
    /**
     * Chooses whether a successful page replaces the adapter data or is appended; only refreshData
     * sets it back to false.
     */
    private var isLoadMore: Boolean = false

    /**
     * Created in initViews and added as the adapter's header; refreshData fills it with the
     * fetched categories.
     */
    private var headerLayout: MusicCategoryHeaderLayout? = null
    private var mAdapter: MusicFeaturedAdapter? = null
    private val mViewModel: MusicStoreViewModel by viewModels()

    /**
     * Timestamp in milliseconds of the last accepted refresh; 0 lets the next refresh through the
     * 3-second throttle.
     */
    private var lastRefreshTime: Long = 0

    /**
     * Given to each clip dialog; closing does nothing, while finishing hands the item, start time
     * and duration to the host activity, or does nothing if the host is not an MSBaseActivity.
     */
    private val mOnMusicActionListener = object : OnMusicActionListener {
        override fun onMusicActionClose(item: MusicItem, duration: Int) {
        }

        override fun onMusicActionDone(item: MusicItem, startTime: Int, duration: Int) {
            val activity = activity as MSBaseActivity? ?: return

            activity.returnResult(item, startTime, duration)
        }
    }

    companion object {
        private const val TAG = "MusicFeaturedFragment"

        private const val KEY_MUSIC_CATEGORY = "key_music_category"
        /**
         * Used both to start MusicCategoryActivity and to recognise its result in
         * onActivityResult.
         */
        private const val REQUEST_CODE_CATEGORY = 4682

        /**
         * The category travels as a Parcelable argument; passing null leaves categoryId at 0.
         */
        fun newInstance(category: MusicCategory?): MusicFeaturedFragment {
            return MusicFeaturedFragment().apply {
                this.arguments = Bundle().apply {
                    putParcelable(KEY_MUSIC_CATEGORY, category)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        categoryId = arguments?.getParcelable<MusicCategory>(KEY_MUSIC_CATEGORY)?.id ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.music_store_fragment_featured, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        mAdapter?.onDestroy()
    }

    /**
     * Order matters: initViews creates and attaches the adapter, initListeners installs the
     * refresh listener, and only then does initData's autoRefresh fire that listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        initListeners()
        initData()
    }

    /**
     * A matching OK result has its Intent passed on as this activity's result, and the activity
     * closes; any other request code or result code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_CATEGORY && resultCode == Activity.RESULT_OK) {
            val activity = activity ?: return

            activity.let {
                it.setResult(Activity.RESULT_OK, data)
                it.finish()
            }
        }
    }

    private fun initData() {
        // autoRefresh starts the refresh animation and calls the OnRefreshListener, which does the
        // first fetch.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
    }

    private fun initListeners() {
        requireView().findViewById<ImageView>(R.id.statusBtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                hideStatus()

                // The last refresh time is cleared first, so the throttle lets the retry fetch.
                lastRefreshTime = 0
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.autoRefresh()
            }

        })

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                loadMoreData()
            }

        })

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Ignore refreshes requested within 3 seconds of the previous one
                val time = System.currentTimeMillis()
                // Example: if the previous refresh was accepted at 10,000 ms, a request at 12,500
                // ms is 2,500 ms later and is cancelled with no fetch; a request at 13,000 ms
                // passes.
                if (time - lastRefreshTime < 3000L) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()

                    return
                }
                // Only accepted refreshes move the timestamp, so rejected pulls don't extend the
                // wait.
                lastRefreshTime = time

                refreshData()
            }

        })
    }

    private fun initViews() {
        headerLayout = MusicCategoryHeaderLayout(requireActivity()).apply {
            this.visibility = View.VISIBLE
            this.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            this.setOnItemClickListener {
                onOpenMusicCategory(it)
            }
        }

        // The adapter needs the host as an MSBaseActivity; any other host makes this throw.
        val activity = activity as MSBaseActivity? ?: throw NullPointerException("null cannot be cast to non-null type com.bi.musicstore.music.ui.MSBaseActivity")
        mAdapter = MusicFeaturedAdapter(activity, object : OnMusicClipListener {

            override fun onClipClick(item: MusicItem) {
                onMusicClip(item)
            }

        })
        mAdapter?.setHeaderAndEmpty(true)
        mAdapter?.addHeaderView(headerLayout)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let {
            // Auto load-more is on from the start, and a successful non-final page turns load-more
            // back on.
            it.setEnableAutoLoadMore(true)
            it.setEnableRefresh(true)
        }
    }

    private fun loadMoreData() {
        // With the check failing, the load-more is ended as failed and no request is made.
        if (!checkNetToast()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(false)
            return
        }

        isLoadMore = true

        // A new LiveData is observed on each call, bound to the view's lifecycle so observation
        // stops when the view is destroyed.
        mViewModel.fetchMusicList(categoryId, nextCursor).observe(viewLifecycleOwner, object : Observer<MSLoadStatus<MusicListData>> {
            override fun onChanged(status: MSLoadStatus<MusicListData>) {
                onFetch(status)
            }
        })
    }

    private fun onFetch(status: MSLoadStatus<MusicListData>) {
        // Status 0 goes to the success path and 2 to the error path; any other value is ignored.
        if (status.status == 0) {
            onFetchMusicListSuccess(status.data)
        } else if (status.status == 2) {
            onFetchMusicListError(status.data?.categoryId, status.message)
        }
    }

    private fun onFetchMusicListError(catId: Int?, message: String?) {
        KLog.i(TAG, "onFetchMusicListError() called with: catId = $catId, message = $message")

        // Errors with no category id, or with another category's id, leave this list untouched.
        catId ?: return
        if (categoryId != catId) {
            return
        }

        message?.let {
            ToastUtil.showToast(it)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()

        // With nothing loaded, load-more is closed for good and the retry overlay appears; with
        // items already shown, they stay and only the load-more spinner stops.
        if (mAdapter?.data.isNullOrEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()

            showLoadDataError()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
        }
    }

    private fun onFetchMusicListSuccess(data: MusicListData?) {
        data ?: return
        if (categoryId != data.categoryId) {
            return
        }

        hideStatus()

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()

        // The last page turns load-more off, and otherwise it is turned back on, undoing an
        // earlier no-more-data state.
        if (data.isEnd) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.let {
                it.setEnableLoadMore(true)
            }

            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore(true)
        }

        nextCursor = data.nextCursor

        // A refresh replaces the whole list, while a load-more appends only non-empty pages.
        if (!isLoadMore) {
            mAdapter?.setNewData(data.dataList)
        } else {
            data.dataList?.takeIf { it.isNotEmpty() }?.let {
                mAdapter?.addData(it)
            }
        }

        // The empty overlay appears only when the adapter holds no items after this update.
        if (mAdapter?.data?.isEmpty() == true) {
            showEmptyView()
        }
    }

    private fun hideStatus() {
        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.isVisible = false
    }

    private fun showEmptyView() {
        // The check skips the overlay when the fragment is no longer attached to its activity.
        if (!isAdded) {
            return
        }

        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.let {
            it.visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.statusIv)?.visibility = View.GONE

        requireView().findViewById<TextView>(R.id.statusTv)?.setText(R.string.music_store_search_no_data)

        requireView().findViewById<ImageView>(R.id.statusIv)?.setImageResource(R.drawable.music_store_img_empty)
    }

    private fun showLoadDataError() {
        if (!isAdded) {
            return
        }

        requireView().findViewById<FrameLayout>(R.id.statusLayout)?.let {
            it.visibility = View.VISIBLE
        }

        requireView().findViewById<ImageView>(R.id.statusIv)?.visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.statusTv)?.setText(R.string.music_store_load_fail_and_retry)

        requireView().findViewById<ImageView>(R.id.statusIv)?.setImageResource(R.drawable.music_store_network)
    }

    private fun onMusicClip(item: MusicItem) {
        // Repeated taps in quick succession are ignored, and so are items with a null or empty
        // music path.
        if (MusicStoreUtils.isFastClick()) {
            return
        }

        val path = item.musicPath ?: return
        if (path.isEmpty()) {
            return
        }

        // The tag lookup keeps a second clip dialog from opening while one is showing.
        if (childFragmentManager.findFragmentByTag("MusicClipComponent") == null) {
            MusicClipComponent.newInstance(item, MSServices.launchOption.clipDurationS, mOnMusicActionListener).show(childFragmentManager, "MusicClipComponent")
        }
    }

    private fun onOpenMusicCategory(category: MusicCategory) {
        // Playback stops before the category screen opens.
        MSAudioPlayer.stop()

        MusicCategoryActivity.start(this@MusicFeaturedFragment, category, REQUEST_CODE_CATEGORY)
    }

    private fun refreshData() {
        // A detached fragment starts no new fetches.
        if (this.isDetached) {
            return
        }

        // Resetting both values means the response replaces the list and the request starts with
        // no cursor.
        isLoadMore = false

        nextCursor = null

        MSAudioPlayer.stop()

        // Categories are fetched on each refresh; an empty list leaves the header's previous data
        // in place.
        mViewModel.fetchCategory().observe(viewLifecycleOwner, object : Observer<List<MusicCategory>> {
            override fun onChanged(list: List<MusicCategory>) {
                if (list.isNotEmpty()) headerLayout?.setData(list)
            }
        })

        // nextCursor was just set to null, so this asks for the first page.
        mViewModel.fetchMusicList(
                categoryId,
                nextCursor
        ).observe(viewLifecycleOwner, object : Observer<MSLoadStatus<MusicListData>> {
            override fun onChanged(status: MSLoadStatus<MusicListData>) {
                onFetch(status)
            }
        })
    }
}
