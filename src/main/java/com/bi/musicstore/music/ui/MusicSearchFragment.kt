/*
 * Music search screen: the typed keyword goes to MusicStoreViewModel.searchMusicList with a paging
 * cursor, and the results fill a MusicFeaturedAdapter inside a SmartRefreshLayout that drives
 * pull-to-refresh and load-more. doSearch records in fields whether the request is a load-more,
 * and onFetchMusicListSuccess reads that flag to choose between replacing and appending, then
 * keeps the returned cursor for the next page. Tapping an item opens a MusicClipComponent dialog
 * whose done callback hands the clip back through the hosting MSBaseActivity. The soft keyboard is
 * shown on resume while the list is empty and hidden around searches.
 */
package com.bi.musicstore.music.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.MusicListData
import com.bi.musicstore.music.player.MSAudioPlayer
import com.bi.musicstore.music.ui.adapter.MusicFeaturedAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicStoreViewModel
import com.bi.musicstore.music.ui.widget.EasyClearEditText
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import tv.athena.util.common.KeyboardUtils
import tv.athena.util.toast.ToastUtil

/**
 * 搜索音乐
 */
class MusicSearchFragment : MSBaseFragment() {

    companion object {

        /**
         * debug tag
         */
        const val TAG = "MusicStoreSearchFragment"

        fun newInstance() = MusicSearchFragment()
    }

    /**
     * 游标
     */
    private var nextCursor: Long? = null

    /**
     * 是否加载更多
     */
    private var isLoadMore = false

    /**
     * Null until initViews runs; its data list decides both the keyboard pop-up in onResume and
     * the empty-result toast.
     */
    private var mAdapter: MusicFeaturedAdapter? = null

    private var searchKeyword: String? = null

    private val mViewModel by viewModels<MusicStoreViewModel>()

    /**
     * Each view is looked up on every access, so it is null while the fragment has no view, and
     * every use goes through a safe call.
     */
    private val searchEt: EasyClearEditText? get() = view?.findViewById(R.id.searchEt)
    private val searchView: View? get() = view?.findViewById(R.id.searchView)
    private val titleBarLeftBtn: View? get() = view?.findViewById(R.id.titleBarLeftBtn)
    private val recyclerView: RecyclerView? get() = view?.findViewById(R.id.recyclerView)
    private val smartRefreshLayout: SmartRefreshLayout? get() = view?.findViewById(R.id.smartRefreshLayout)

    /**
     * Passed to each clip dialog. Done forwards the item, start time and duration to returnResult,
     * and the result is dropped if the host is not an MSBaseActivity. Close does nothing.
     */
    private val mOnMusicActionListener = object : OnMusicActionListener {

        override fun onMusicActionDone(item: MusicItem, startTime: Int, duration: Int) {
            val activity = activity as? MSBaseActivity
            activity?.returnResult(item, startTime, duration)
        }

        override fun onMusicActionClose(item: MusicItem, duration: Int) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.music_store_fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Empties the search box after state restore, so a recreated fragment starts with no
        // keyword.
        searchEt?.setText("")
    }

    override fun onResume() {
        super.onResume()
        searchEt?.requestFocus()
        // The keyboard is requested only when there are no results; the delayed block re-reads
        // searchEt, so nothing happens if the view is gone by then.
        if (mAdapter?.data?.isEmpty() == true) {
            //弹出输入法
            searchEt?.postDelayed({
                searchEt?.let {
                    KeyboardUtils.showSoftInput(it)
                }
            }, 500)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.onDestroy()
        hideIme()
    }

    private fun initViews() {
        // Hard cast: the fragment needs an MSBaseActivity host and throws otherwise.
        val activity = activity as MSBaseActivity
        mAdapter = MusicFeaturedAdapter(activity, object : OnMusicClipListener {
            override fun onClipClick(item: MusicItem) {
                onMusicClip(item)
            }
        })
        recyclerView?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = mAdapter
        smartRefreshLayout?.apply {
            setEnableAutoLoadMore(true)
            setEnableRefresh(true)
        }
    }

    private fun initListeners() {
        titleBarLeftBtn?.setOnClickListener {
            hideIme()
            requireActivity().onBackPressed()
        }
        smartRefreshLayout?.setEnableLoadMore(true)
        // Load-more keeps the current cursor; refresh resets it. Neither shows the loading dialog.
        smartRefreshLayout?.setOnLoadMoreListener {
            doSearch(true, false)
        }
        smartRefreshLayout?.setOnRefreshListener {
            doSearch(false, false)
        }
        searchView?.setOnClickListener {
            hideIme()
            doSearch(false, true)
        }
        searchEt?.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener())
        // The keyboard is hidden for any editor action, but a search runs only when the event is
        // an Enter key event; a null event returns false.
        searchEt?.setOnEditorActionListener { _, _, event ->
            hideIme()
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                doSearch(false, true)
                true
            } else {
                false
            }
        }
    }

    /**
     * 搜索
     */
    private fun doSearch(isLoadMore: Boolean, showLoading: Boolean) {
        // With no network check passing, the search does nothing.
        if (!checkNetToast()) {
            return
        }
        // Stops any preview that is playing before the list changes.
        MSAudioPlayer.stop()
        val keyword = searchEt?.text.toString()
        searchKeyword = keyword
        this.isLoadMore = isLoadMore
        // A fresh search sends a null cursor, so the first page is requested.
        if (!isLoadMore) {
            //重新搜索
            nextCursor = null
        }
        // An empty keyword never reaches the view model. A refresh clears the list and closes the
        // header after 100 ms, while a load-more only closes the footer.
        if (TextUtils.isEmpty(keyword)) {
            //无结果
            if (!isLoadMore) {
                mAdapter?.data?.clear()
                mAdapter?.notifyDataSetChanged()
                ToastUtil.showToast(R.string.music_store_search_no_data)
                smartRefreshLayout?.finishRefresh(100)
            } else {
                smartRefreshLayout?.finishLoadMore()
            }
        } else {
            if (showLoading) {
                showLoadingDialog()
            }
            mAdapter?.setSearchKeyWord(keyword)
            // Each call observes a new LiveData tied to the view lifecycle. Statuses other than 0
            // and 2 are ignored.
            mViewModel.searchMusicList(keyword, nextCursor)
                .observe(viewLifecycleOwner) { result ->
                    when (result.status) {
                        // success
                        0 -> {
                            onFetchMusicListSuccess(result.data)
                        }
                        // failed
                        2 -> {
                            onFetchMusicListError(result.message)
                        }
                        else -> {
                            //do nothing
                        }
                    }
                }
        }
    }

    /**
     * 获取列表成功
     */
    private fun onFetchMusicListSuccess(data: MusicListData?) {
        // With null data, the method returns before touching the dialog or the indicators.
        data ?: return
        hideIme()
        hideLoadingDialog()
        // This cursor is sent by the next load-more request.
        nextCursor = data.nextCursor
        smartRefreshLayout?.finishRefresh()
        // If isEnd is set, the footer shows no more data. Otherwise load-more stays enabled for
        // the next page.
        if (data.isEnd) {
            smartRefreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            smartRefreshLayout?.setEnableLoadMore(true)
            smartRefreshLayout?.finishLoadMore(true)
        }
        // A first page replaces the list, and later pages append only non-empty lists. For
        // example, a load-more returning zero items leaves the list unchanged.
        if (!isLoadMore) {
            mAdapter?.setNewData(data.dataList)
        } else {
            data.dataList?.let { list ->
                if (list.isNotEmpty()) {
                    mAdapter?.addData(list)
                }
            }
        }
        // Checks the whole list, so a fresh search returning zero items shows the no-data toast.
        if (mAdapter?.data?.isEmpty() == true) {
            ToastUtil.showToast(R.string.music_store_search_no_data)
        }
    }


    /**
     * 获取列表失败
     */
    private fun onFetchMusicListError(message: String?) {
        // Closes both indicators, because either a refresh or a load-more may be running.
        tv.athena.klog.api.KLog.error(TAG, "search failed. $message")
        message?.let {
            ToastUtil.showToast(it)
        }
        hideLoadingDialog()
        smartRefreshLayout?.finishRefresh()
        smartRefreshLayout?.finishLoadMore()
    }

    /**
     * 音乐精选被点击
     */
    private fun onMusicClip(item: MusicItem) {
        // Ignores rapid repeated taps.
        if (MusicStoreUtils.isFastClick()) {
            return
        }
        // Items without a music path cannot be clipped and are ignored.
        if (!item.musicPath.isNullOrEmpty()) {
            // The tag lookup stops a second clip dialog from opening while one is shown. The clip
            // length comes from the launch option clipDurationS.
            if (childFragmentManager.findFragmentByTag("MusicClipComponent") == null) {
                val fragment = MusicClipComponent.newInstance(
                    item,
                    MSServices.launchOption.clipDurationS,
                    mOnMusicActionListener
                )
                fragment.show(childFragmentManager, "MusicClipComponent")
            } else {
                //剪裁中，等待结束
            }
        }
    }

    /**
     * 隐藏输入法
     */
    private fun hideIme() {
        searchEt?.let {
            KeyboardUtils.hideSoftInput(it)
        }
    }
}
